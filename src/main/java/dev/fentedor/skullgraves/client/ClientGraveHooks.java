/*
 * Connects the client game loop to the grave animation code. Each unpaused tick advances the
 * animation registry and skull skins, and it advances the proximity aura when a local player
 * exists. The render hook draws the items carried by the same collections, interpolating each one
 * between its last two ticks with partialTick. On disconnect the registry is cleared, which stops
 * every collection and its loop sound.
 */
package dev.fentedor.skullgraves.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.fentedor.skullgraves.client.anim.ClientCollection;
import dev.fentedor.skullgraves.client.anim.ClientFlyer;
import dev.fentedor.skullgraves.client.anim.GraveAnimations;
import dev.fentedor.skullgraves.client.anim.GraveAura;
import dev.fentedor.skullgraves.client.render.SkullSkins;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.ItemEntityRenderer;
import net.minecraft.client.renderer.entity.state.ItemClusterRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Client-loop hooks called by the loader: driving the animation registry and submitting the
 * flying item stacks for rendering.
 */
public final class ClientGraveHooks {
    /**
     * One shared generator, reseeded from each stack just before that stack is submitted, so a
     * given stack lays out its cluster the same way every frame.
     */
    private static final RandomSource RANDOM = RandomSource.create();

    /** Ticks animations, skins and the proximity aura while a level is loaded and not paused. */
    public static void clientTick() {
        final Minecraft minecraft = Minecraft.getInstance();
        final ClientLevel level = minecraft.level;
        // While paused, collection counters and particle budgets do not advance.
        if (level == null || minecraft.isPaused()) {
            return;
        }
        GraveAnimations.tick(level);
        // SkullSkins is given the player even when it is null; only the aura below needs a
        // non-null viewer.
        SkullSkins.tick(level, minecraft.player);
        if (minecraft.player != null) {
            GraveAura.tick(level, minecraft.player);
        }
    }

    /** Drops every animation when the session ends. */
    public static void disconnect() {
        GraveAnimations.clear();
    }

    /**
     * Submits every in-flight item of every active collection animation.
     */
    public static void renderFlyingItems(
            PoseStack poseStack, SubmitNodeCollector collector, Vec3 cameraPosition, float partialTick) {
        // A cheap exit taken before the level is resolved, for the common case with nothing in
        // flight.
        if (GraveAnimations.active().isEmpty()) {
            return;
        }
        final Minecraft minecraft = Minecraft.getInstance();
        final ClientLevel level = minecraft.level;
        if (level == null) {
            return;
        }
        for (final ClientCollection collection : GraveAnimations.active()) {
            final Player target = collection.target(level);
            // A recipient outside the client's entity view gives no entity to build the item state
            // from, so its items are skipped this frame; the collection's own tick stops it when
            // it finds no target.
            if (target == null) {
                continue;
            }
            for (final ClientFlyer flyer : collection.flyers()) {
                // Only item flyers that are launched, not yet landed and carrying a non-empty
                // stack are drawn; experience flyers show only their particle trail.
                if (!flyer.inFlight() || !flyer.isItem() || flyer.stack().isEmpty()) {
                    continue;
                }
                final ItemStack stack = flyer.stack();
                final Vec3 position = flyer.position(partialTick);
                // Light is sampled at the block that contains the interpolated position, so the
                // item brightens and darkens as it crosses lit and shaded blocks.
                final int light = LightCoordsUtil.getLightCoords(level, BlockPos.containing(position));
                poseStack.pushPose();
                // World-space position rebased to the camera.
                poseStack.translate(
                        position.x - cameraPosition.x, position.y - cameraPosition.y, position.z - cameraPosition.z);
                // The rotation is applied after the translation, so the stack spins about a
                // vertical axis through its own position.
                poseStack.rotateDegrees(Axis.YP, flyer.spin(partialTick));
                final ItemClusterRenderState itemState = new ItemClusterRenderState();
                // A fresh state is built for each flyer, with the recipient as the entity context
                // for resolving the stack's model.
                itemState.extractItemGroupRenderState(target, stack, minecraft.getItemModelResolver());
                RANDOM.setSeed(ItemClusterRenderState.getSeedForItemStack(stack));
                ItemEntityRenderer.submitMultipleFromCount(poseStack, collector, light, itemState, RANDOM);
                // Matches the pushPose above, so the next flyer starts from the caller's pose.
                poseStack.popPose();
            }
        }
    }

    private ClientGraveHooks() {
    }
}
