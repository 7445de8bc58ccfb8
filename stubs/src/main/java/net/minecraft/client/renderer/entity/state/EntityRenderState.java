// Stand-in for Minecraft 1.21.11 (net.minecraft.client.renderer.entity.state.EntityRenderState): what a frame needs of an entity.
package net.minecraft.client.renderer.entity.state;

import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class EntityRenderState {
    public double x, y, z;
    public float ageInTicks;
    public double distanceToCameraSq;
    public boolean isDiscrete;
    public int lightCoords;
    public int outlineColor;
    @Nullable
    public Component nameTag;
    @Nullable
    public Vec3 nameTagAttachment;
}
