// Stand-in for Minecraft 1.21.11 (net.minecraft.client.model.Model): a part tree posed from a render state.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public abstract class Model<S> {
    protected final ModelPart root;

    protected Model(ModelPart root) { this.root = root; }

    public void setupAnim(S state) { root.resetPose(); }
}
