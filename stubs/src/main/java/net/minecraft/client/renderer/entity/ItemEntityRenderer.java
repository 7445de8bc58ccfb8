// Stand-in for Minecraft 1.21.11 (net.minecraft.client.renderer.entity.ItemEntityRenderer): submits item clusters.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.ItemClusterRenderState;
import net.minecraft.util.RandomSource;

public final class ItemEntityRenderer {
    /** One item draw of the whole stack (the stand-in draws no per-copy models, so the random goes unused). */
    public static void submitMultipleFromCount(PoseStack pose, SubmitNodeCollector collector, int light,
                                               ItemClusterRenderState state, RandomSource random) {
        if (state.item != null && state.count > 0) collector.submitItem(pose, state.item, state.count, light);
    }

    private ItemEntityRenderer() {}
}
