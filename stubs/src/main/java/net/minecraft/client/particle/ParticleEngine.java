// Stand-in for Minecraft 1.21.11 (net.minecraft.client.particle.ParticleEngine): ticks, creates and extracts the client's particles.
package net.minecraft.client.particle;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import javax.annotation.Nullable;
import net.fabricmc.fabric.api.client.particle.v1.FabricSpriteProvider;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public class ParticleEngine {
    public static final int MAX_PARTICLES = 16384;

    /** The sprites named by a particle definition ({@code assets/<ns>/particles/<path>.json}). */
    public record Sprites(List<TextureAtlasSprite> getSprites) implements FabricSpriteProvider {
        @Override public TextureAtlasSprite get(int age, int lifetime) {
            return getSprites.get(lifetime <= 0 ? 0 : Mth.clamp(age * (getSprites.size() - 1) / lifetime, 0, getSprites.size() - 1));
        }
        @Override public TextureAtlasSprite get(RandomSource random) { return getSprites.get(random.nextInt(getSprites.size())); }
        @Override public TextureAtlasSprite first() { return getSprites.get(0); }
    }

    /** The plain particle used for game particle types: drifts with its velocity and shows its frames over its life. */
    static final class Basic extends SingleQuadParticle {
        private final SpriteSet sprites;

        Basic(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, xd, yd, zd, sprites.first());
            this.sprites = sprites;
            this.friction = 0.96F;
            this.lifetime = 8 + random.nextInt(12);
            setSpriteFromAge(sprites);
        }

        @Override
        public void tick() {
            super.tick();
            setSpriteFromAge(sprites);
        }

        @Override
        protected Layer getLayer() { return Layer.OPAQUE; }
    }

    private final ResourceManager resources;
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final RandomSource random = RandomSource.create();
    @Nullable
    private ClientLevel level;

    public ParticleEngine(ResourceManager resources) { this.resources = resources; }

    /** Builds the providers registered through Fabric, each with the sprites of its definition. */
    public void reload() {
        providers.clear();
        ParticleProviderRegistry.getInstance().factories().forEach((type, factory) ->
                providers.put(type, factory.create(sprites(BuiltInRegistries.PARTICLE_TYPE.getKey(type)))));
    }

    public void setLevel(@Nullable ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    /** Sprites from the definition's "textures"; a type without a definition gets one sprite named after itself. */
    public Sprites sprites(Identifier type) {
        List<TextureAtlasSprite> out = new ArrayList<>();
        Optional<Resource> def = resources.getResource(Identifier.fromNamespaceAndPath(type.getNamespace(), "particles/" + type.getPath() + ".json"));
        if (def.isPresent()) {
            try (Reader in = new InputStreamReader(def.get().open(), StandardCharsets.UTF_8)) {
                JsonArray textures = JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("textures");
                for (JsonElement t : textures) out.add(new TextureAtlasSprite(Identifier.parse(t.getAsString())));
            } catch (Exception e) {
                throw new IllegalStateException("Bad particle definition for " + type, e);
            }
        }
        if (out.isEmpty()) out.add(new TextureAtlasSprite(type));
        return new Sprites(List.copyOf(out));
    }

    @SuppressWarnings("unchecked")
    @Nullable
    private <T extends ParticleOptions> ParticleProvider<T> provider(ParticleType<?> type) {
        // A type without a registered provider gets a Basic particle here, whereas Minecraft
        // creates no particle for a type that has no provider.
        return (ParticleProvider<T>) providers.computeIfAbsent(type, t -> {
            Sprites sprites = sprites(BuiltInRegistries.PARTICLE_TYPE.getKey(t));
            return (ParticleProvider<T>) (o, lvl, x, y, z, xd, yd, zd, r) -> new Basic(lvl, x, y, z, xd, yd, zd, sprites);
        });
    }

    @Nullable
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<ParticleOptions> provider = provider(options.getType());
        if (level == null || provider == null) return null;
        Particle particle = provider.createParticle(options, level, x, y, z, xd, yd, zd, random);
        if (particle == null) return null;
        particle.label = String.valueOf(BuiltInRegistries.PARTICLE_TYPE.getKey(options.getType()));
        add(particle);
        return particle;
    }

    public void add(Particle particle) {
        if (particle.label == null) particle.label = particle.getClass().getSimpleName();
        if (particles.size() >= MAX_PARTICLES) particles.remove(0);
        particles.add(particle);
    }

    /** Bursts {@code count} particles from random points of the entity's box, flying outwards (hit effects). */
    public void createTrackingEmitter(Entity entity, ParticleOptions options, int count) {
        AABB box = entity.getBoundingBox();
        // All particles come in one call here, whereas Minecraft's tracking emitter sends 16 per
        // tick over 3 ticks; random offsets outside the unit sphere are skipped, so fewer than
        // count may appear.
        for (int i = 0; i < count; i++) {
            double dx = random.nextFloat() * 2 - 1, dy = random.nextFloat() * 2 - 1, dz = random.nextFloat() * 2 - 1;
            if (dx * dx + dy * dy + dz * dz > 1) continue;
            createParticle(options, Mth.lerp(dx * 0.5 + 0.5, box.minX, box.maxX), Mth.lerp(dy * 0.5 + 0.5, box.minY, box.maxY),
                    Mth.lerp(dz * 0.5 + 0.5, box.minZ, box.maxZ), dx, dy + 0.2, dz);
        }
    }

    /** Ticks every particle (new ones added meanwhile wait for the next tick) and drops the dead. */
    public void tick() {
        for (Particle p : new ArrayList<>(particles)) if (p.isAlive()) p.tick();
        particles.removeIf(p -> !p.isAlive());
    }

    public void extract(QuadParticleRenderState state, Camera camera, float partialTicks) {
        for (Particle p : particles) if (p.isAlive() && p instanceof SingleQuadParticle q) q.extract(state, camera, partialTicks);
    }

    /** Live particles by type id; particles added directly (not through a provider) count under their class name. */
    public Map<String, Integer> countsByType() {
        Map<String, Integer> out = new TreeMap<>();
        for (Particle p : particles) if (p.isAlive()) out.merge(p.label, 1, Integer::sum);
        return out;
    }
}
