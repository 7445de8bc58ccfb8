// Stand-in for Minecraft 1.21.11 (net.minecraft.world.entity.EntityType): factory, size and tracking range of an entity kind.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;

public class EntityType<T extends Entity> {
    /**
     * Item entities keep the builder's update interval of 3 ticks in this stub, while Minecraft
     * registers them with an update interval of 20 ticks.
     */
    public static final EntityType<ItemEntity> ITEM = register("item",
            Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F).clientTrackingRange(6));
    /**
     * Experience orbs also keep the default interval of 3 here; Minecraft registers them with 20.
     */
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb",
            Builder.<ExperienceOrb>of(ExperienceOrb::new, MobCategory.MISC).sized(0.5F, 0.5F).clientTrackingRange(6));
    public static final EntityType<Player> PLAYER = register("player",
            Builder.<Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F).clientTrackingRange(32));

    private final EntityFactory<T> factory;
    private final float width, height, eyeHeight, nameTagOffset;
    private final boolean fireImmune;
    private final int clientTrackingRange, updateInterval;
    private final ResourceKey<EntityType<?>> key;

    private EntityType(Builder<T> b, ResourceKey<EntityType<?>> key) {
        factory = b.factory;
        width = b.width;
        height = b.height;
        eyeHeight = b.eyeHeight > 0 ? b.eyeHeight : b.height * 0.85F;
        nameTagOffset = b.nameTagOffset;
        fireImmune = b.fireImmune;
        clientTrackingRange = b.clientTrackingRange;
        updateInterval = b.updateInterval;
        this.key = key;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key.identifier(), builder.build(key));
    }

    /** Null for kinds that are not made by a factory (players). */
    @Nullable
    public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    /** False for kinds that are never saved with their chunk (players). */
    public boolean canSerialize() { return factory != null; }

    @Nullable
    public static EntityType<?> byId(@Nullable Identifier id) { return BuiltInRegistries.ENTITY_TYPE.getValue(id); }

    /** Stand-in: a new entity of the kind saved under "id", loaded from input; null for unknown kinds. */
    @Nullable
    public static Entity loadEntity(ValueInput input, Level level) {
        EntityType<?> type = byId(Identifier.tryParse(input.getStringOr("id", "")));
        Entity entity = type == null ? null : type.create(level);
        if (entity != null) entity.load(input);
        return entity;
    }

    public Identifier id() { return key.identifier(); }
    public String getDescriptionId() { return key.identifier().toLanguageKey("entity"); }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public float getEyeHeight() { return eyeHeight; }
    public int clientTrackingRange() { return clientTrackingRange; }
    @Override public String toString() { return key.identifier().toString(); }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F, height = 1.8F, eyeHeight, nameTagOffset;
        private boolean fireImmune;
        private int clientTrackingRange = 5, updateInterval = 3;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        /**
         * The category is dropped in this stub, and createNothing drops it too, unlike Minecraft,
         * where the type keeps it and getCategory returns it.
         */
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory); }
        public static <T extends Entity> Builder<T> createNothing(MobCategory category) { return new Builder<>(null); }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        public Builder<T> nameTagOffset(float offset) {
            this.nameTagOffset = offset;
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        public Builder<T> clientTrackingRange(int chunks) {
            this.clientTrackingRange = chunks;
            return this;
        }

        public Builder<T> updateInterval(int ticks) {
            this.updateInterval = ticks;
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) { return new EntityType<>(this, key); }
    }
}
