// Stand-in for Minecraft 1.21.11 (net.minecraft.client.renderer.state.level.LevelRenderState): per-frame level data.
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
    public float worldPartialTicks;
}
