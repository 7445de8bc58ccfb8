// Stand-in for Minecraft 1.21.11 (net.minecraft.client.Camera): first-person camera at an entity's eyes.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float yRot, xRot;
    private final Quaternionf rotation = new Quaternionf();

    public void setup(Entity entity) {
        position = entity.getEyePosition();
        yRot = entity.getYRot();
        xRot = entity.getXRot();
        // Facing the camera: turned half a turn from the look direction, so +x of a billboard reads left to right.
        rotation.rotationYXZ((float) Math.toRadians(180.0F - yRot), (float) Math.toRadians(-xRot), 0.0F);
    }

    public Vec3 position() { return position; }
    public Quaternionf rotation() { return rotation; }
}
