// Stand-in for Minecraft 1.21.11 (net.minecraft.client.renderer.state.level.CameraRenderState): the camera of one frame.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
    public Quaternionf orientation = new Quaternionf();
}
