// Stand-in for Minecraft 1.21.11 (net.minecraft.client.model.object.skull.SkullModel): a one-cube head.
package net.minecraft.client.model.object.skull;

import net.minecraft.client.model.geom.ModelPart;

public class SkullModel extends SkullModelBase {
    protected final ModelPart head;

    public SkullModel(ModelPart root) {
        super(root);
        this.head = root.getChild("head");
    }

    @Override
    public void setupAnim(State state) {
        super.setupAnim(state);
        head.yRot = (float) Math.toRadians(state.yRot);
        head.xRot = (float) Math.toRadians(state.xRot);
    }
}
