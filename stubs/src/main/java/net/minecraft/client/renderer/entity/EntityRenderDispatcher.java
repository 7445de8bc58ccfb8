// Stand-in for Minecraft 1.21.11 (net.minecraft.client.renderer.entity.EntityRenderDispatcher): renderers by entity type.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.Camera;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();
    private final Camera camera;
    private final EntityRendererProvider.Context context;

    public EntityRenderDispatcher(Camera camera, ItemModelResolver items, Font font) {
        this.camera = camera;
        this.context = new EntityRendererProvider.Context(this, new EntityModelSet(), items, font);
    }

    /** Builds a renderer for every provider registered through Fabric. */
    public void reload() {
        renderers.clear();
        // Only Fabric-registered providers get renderers here, whereas the real dispatcher also
        // builds every vanilla renderer, so a vanilla entity type has none in this stub and submit
        // returns false for it.
        EntityRendererRegistry.providers().forEach((type, provider) -> renderers.put(type, provider.create(context)));
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T extends Entity> EntityRenderer<T, EntityRenderState> getRenderer(T entity) {
        return (EntityRenderer<T, EntityRenderState>) renderers.get(entity.getType());
    }

    public double distanceToSqr(Entity entity) { return camera.position().distanceToSqr(entity.position()); }

    /** Extracts and submits one entity, its pose moved to the entity relative to the camera; false without a renderer. */
    public <T extends Entity> boolean submit(T entity, float partialTicks, PoseStack pose, SubmitNodeCollector collector,
                                             CameraRenderState cameraState) {
        EntityRenderer<T, EntityRenderState> renderer = getRenderer(entity);
        if (renderer == null) return false;
        EntityRenderState state = renderer.createRenderState(entity, partialTicks);
        pose.pushPose();
        pose.translate(state.x - cameraState.pos.x, state.y - cameraState.pos.y, state.z - cameraState.pos.z);
        renderer.submit(state, pose, collector, cameraState);
        pose.popPose();
        return true;
    }
}
