// Stand-in for Minecraft 1.21.11 (net.minecraft.core.registries.BuiltInRegistries), written from the mod's calls.
package net.minecraft.core.registries;

import java.lang.invoke.MethodHandles;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** REGISTRY holds every registry (RegistryAccess.BUILTIN looks there); ENCHANTMENT is stand-in only. */
public final class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY = new MappedRegistry<>(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("root")));
    public static final Registry<EntityType<?>> ENTITY_TYPE = make(Registries.ENTITY_TYPE);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = make(Registries.PARTICLE_TYPE);
    public static final Registry<Item> ITEM = make(Registries.ITEM);
    public static final Registry<SoundEvent> SOUND_EVENT = make(Registries.SOUND_EVENT);
    public static final Registry<Block> BLOCK = make(Registries.BLOCK);
    public static final Registry<Enchantment> ENCHANTMENT = make(Registries.ENCHANTMENT);

    static {
        // Fill the registries whose contents are written here, so lookups by id work before first use.
        try {
            // Minecraft fills its registries in a bootstrap step, but here loading this class is
            // enough, because it forces these classes to register into the fields above.
            for (Class<?> c : new Class<?>[] {Items.class, SoundEvents.class, ParticleTypes.class, Enchantments.class, Blocks.class, EntityType.class}) {
                MethodHandles.lookup().ensureInitialized(c);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> Registry<T> make(ResourceKey<Registry<T>> key) {
        return Registry.register(REGISTRY, key.identifier(), new MappedRegistry<>(key));
    }

    private BuiltInRegistries() {}
}
