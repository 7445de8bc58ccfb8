// Stand-in for Fabric API (net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents): fired by Minecraft.renderFrame().
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class LevelRenderEvents {
    /** After the entities of a frame are submitted, before its particles. */
    public static final Event<CollectSubmits> COLLECT_SUBMITS = EventFactory.createArrayBacked(CollectSubmits.class,
            listeners -> context -> { for (CollectSubmits l : listeners) l.collectSubmits(context); });

    @FunctionalInterface
    public interface CollectSubmits {
        void collectSubmits(LevelRenderContext context);
    }

    private LevelRenderEvents() {}
}
