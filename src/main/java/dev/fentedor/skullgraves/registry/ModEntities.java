package dev.fentedor.skullgraves.registry;

import dev.fentedor.skullgraves.grave.SkullGraveEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/** Entity type definition. Built by build() so the common module never touches a loader
 * registry — the loader module registers the built instance and reports the registered
 * instance back through {@link #bind}. */
public final class ModEntities {

    /**
     * Also the registry path of the type, so renaming it changes the saved entity id.
     */
    public static final String SKULL_GRAVE = "skull_grave";

    private static Supplier<EntityType<SkullGraveEntity>> skullGrave;

    /** Builds the grave's entity type: fixed size 0.5 × 0.78. */
    public static EntityType<SkullGraveEntity> build() {
        // The builder's EntityType::new constructor reference ties this type to the
        // SkullGraveEntity class.
        return EntityType.Builder.of(SkullGraveEntity::new, MobCategory.MISC)
                .sized(SkullGraveEntity.SKULL_SIZE, SkullGraveEntity.BOX_HEIGHT)
                .nameTagOffset(0.53F)
                .fireImmune()
                .clientTrackingRange(10)
                .updateInterval(1)
                .build(ResourceKey.create(Registries.ENTITY_TYPE,
                        Identifier.fromNamespaceAndPath("skullgraves", SKULL_GRAVE)));
    }

    /** Reports the loader-registered instance back for the rest of common code to resolve. */
    public static void bind(Supplier<EntityType<SkullGraveEntity>> supplier) {
        // A supplier rather than the instance, so loaders whose registration is deferred can hand
        // over a lazy holder.
        skullGrave = supplier;
    }

    public static EntityType<SkullGraveEntity> skullGrave() {
        // Null until the loader binds, so any use before registration throws instead of passing a
        // null type around.
        if (skullGrave == null) {
            throw new IllegalStateException("The skull grave entity type has not been registered yet");
        }
        return skullGrave.get();
    }

    private ModEntities() {
    }
}
