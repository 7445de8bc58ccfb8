// Stand-in for Minecraft 1.21.11 (com.mojang.blaze3d.vertex.PoseStack): a stack of JOML matrices.
package com.mojang.blaze3d.vertex;

import com.mojang.math.Axis;
import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;
import org.joml.Quaternionfc;

public class PoseStack {
    /**
     * Holds only the pose matrix; Minecraft's Pose also keeps a normal matrix that scale and
     * rotate update.
     */
    public record Pose(Matrix4f pose) {}

    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Pose(new Matrix4f())); }

    public Pose last() { return stack.peek(); }

    public void pushPose() { stack.push(new Pose(new Matrix4f(last().pose()))); }

    public void popPose() {
        if (stack.size() == 1) throw new IllegalStateException("Pose stack underflow");
        stack.pop();
    }

    public void translate(double x, double y, double z) { last().pose().translate((float) x, (float) y, (float) z); }

    public void scale(float x, float y, float z) { last().pose().scale(x, y, z); }

    public void rotate(Quaternionfc rotation) { last().pose().rotate(rotation); }

    public void rotateDegrees(Axis axis, float degrees) { rotate(axis.rotationDegrees(degrees)); }
}
