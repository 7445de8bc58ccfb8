// Stand-in for Minecraft 1.21.11 (net.minecraft.client.renderer.entity.EntityRenderer): extracts an entity's state and submits it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    /** Name tags show within this distance of the camera. */
    public static final double NAME_TAG_RANGE = 64.0;
    protected final EntityRenderDispatcher entityRenderDispatcher;
    private final Font font;
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
        this.font = context.getFont();
    }

    public Font getFont() { return font; }

    public abstract S createRenderState();

    public final S createRenderState(T entity, float partialTicks) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTicks);
        return state;
    }

    public void extractRenderState(T entity, S state, float partialTicks) {
        state.x = Mth.lerp(partialTicks, entity.xo, entity.getX());
        state.y = Mth.lerp(partialTicks, entity.yo, entity.getY());
        state.z = Mth.lerp(partialTicks, entity.zo, entity.getZ());
        state.ageInTicks = entity.tickCount + partialTicks;
        state.distanceToCameraSq = entityRenderDispatcher.distanceToSqr(entity);
        state.isDiscrete = false; // nothing sneaks in the stand-in world
        state.lightCoords = LightCoordsUtil.getLightCoords(entity.level(), BlockPos.containing(entity.getEyePosition()));
        state.outlineColor = 0;
        boolean named = shouldShowName(entity, state.distanceToCameraSq);
        state.nameTag = named ? entity.getName() : null;
        state.nameTagAttachment = named ? new Vec3(0, entity.getBbHeight(), 0) : null;
    }

    protected boolean shouldShowName(T entity, double distanceToCameraSq) {
        // The real renderer also shows a custom name when its entity is under the crosshair, which
        // this stub leaves out.
        return entity.shouldShowName() && distanceToCameraSq < NAME_TAG_RANGE * NAME_TAG_RANGE;
    }

    /** Draws the name tag when the state has one; subclasses draw their models first. */
    public void submit(S state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.nameTag != null) submitNameDisplay(state, pose, collector, camera);
    }

    protected void submitNameDisplay(S state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        collector.submitNameTag(pose, state.nameTagAttachment, 0, state.nameTag, !state.isDiscrete, state.lightCoords,
                state.distanceToCameraSq, camera);
    }
}
