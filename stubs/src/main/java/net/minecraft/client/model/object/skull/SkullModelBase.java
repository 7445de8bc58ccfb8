// Stand-in for Minecraft 1.21.11 (net.minecraft.client.model.object.skull.SkullModelBase): skull models and their pose state.
package net.minecraft.client.model.object.skull;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;

public abstract class SkullModelBase extends Model<SkullModelBase.State> {
    public static class State {
        /** Head angles in degrees. */
        public float yRot, xRot;
    }

    protected SkullModelBase(ModelPart root) { super(root); }
}
