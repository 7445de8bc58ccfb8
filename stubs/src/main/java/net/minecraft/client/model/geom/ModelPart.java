// Stand-in for Minecraft 1.21.11 (net.minecraft.client.model.geom.ModelPart): a posed part of a model with named children.
package net.minecraft.client.model.geom;

import java.util.Map;

public final class ModelPart {
    public float x, y, z, xRot, yRot, zRot;
    private final Map<String, ModelPart> children;

    public ModelPart(String name, Map<String, ModelPart> children) {
        this.children = children;
    }

    public ModelPart getChild(String child) {
        ModelPart part = children.get(child);
        if (part == null) throw new java.util.NoSuchElementException("Can't find part " + child);
        return part;
    }

    public void resetPose() {
        // Resets to zero here, unlike Minecraft, which restores each part's initial pose.
        x = y = z = xRot = yRot = zRot = 0;
        children.values().forEach(ModelPart::resetPose);
    }
}
