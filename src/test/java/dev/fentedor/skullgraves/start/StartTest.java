/*
 * Tests start-up of the Fabric mod in the running host: the registrations made by both entrypoints
 * and the mixins merged into the player classes. It also checks that the translations and the
 * particle and entity textures resolve. A second test launches a fresh JVM in an empty folder,
 * stops it through standard input, and checks its output and the two config files it wrote.
 */
package dev.fentedor.skullgraves.start;

import static org.junit.jupiter.api.Assertions.*;

import dev.fentedor.skullgraves.HostTest;
import dev.fentedor.skullgraves.death.GraveContentProviders;
import dev.fentedor.skullgraves.death.providers.LeftoverDropsProvider;
import dev.fentedor.skullgraves.death.providers.VanillaInventoryProvider;
import dev.fentedor.skullgraves.registry.ModEntities;
import dev.fentedor.skullgraves.registry.ModParticles;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

/** The start: the entrypoints, mixins and resources of fabric.mod.json. */
class StartTest extends HostTest {

    private static Identifier id(final String path) {
        return Identifier.fromNamespaceAndPath("skullgraves", path);
    }

    /** What both entrypoints register, the mixins woven in a client, the lang and particle resources. */
    @Test
    void startSetsUpTheMod() {
        // Checks that the registry holds the very instance ModEntities returns, not just an equal
        // one.
        assertSame(ModEntities.skullGrave(), BuiltInRegistries.ENTITY_TYPE.getValue(id("skull_grave")));
        final List<SimpleParticleType> particles = List.of(ModParticles.soulTrail(), ModParticles.boneShard());
        assertNotNull(PayloadTypeRegistry.clientboundPlay().codec(id("start_collection")));
        assertNotNull(PayloadTypeRegistry.clientboundPlay().codec(id("abort_collection")));
        // Tab completion offering list shows that the skullgraves command was registered.
        assertTrue(run("complete /skullgraves ").contains("list"));
        assertTrue(GraveContentProviders.sorted().stream().map(Object::getClass).toList()
                .containsAll(List.of(VanillaInventoryProvider.class, LeftoverDropsProvider.class)));
        assertTrue(EntityRendererRegistry.providers().containsKey(ModEntities.skullGrave()));
        assertTrue(ParticleProviderRegistry.getInstance().factories().keySet().containsAll(particles));
        assertTrue(HudElementRegistry.order().contains(id("grave_crosshair")));
        // Collects the simple names of every mixin merged into methods of the four classes; a
        // mixin from any other package keeps its full name, so it would break this equality, and
        // Set.copyOf folds a mixin that merged several methods into one name.
        assertEquals(Set.of("LivingEntityDropExperienceMixin", "LocalPlayerCritParticleMixin", "PlayerDropEquipmentMixin",
                "ServerPlayerCritParticleMixin", "ServerPlayerDeathMixin"), Set.copyOf(Stream.of(Player.class,
                LivingEntity.class, ServerPlayer.class, LocalPlayer.class)
                .flatMap(c -> Stream.of(c.getDeclaredMethods())).map(m -> m.getAnnotation(MixinMerged.class))
                .filter(a -> a != null).map(a -> a.mixin().replace("dev.fentedor.skullgraves.fabric.mixin.", "")).toList()));
        assertEquals("This grave is protected for 5 more seconds",
                Component.translatable("message.skullgraves.protected", 5).getString());
        assertEquals("Skull Grave", Component.translatable(ModEntities.skullGrave().getDescriptionId()).getString());
        final Minecraft mc = host.minecraft();
        for (final SimpleParticleType type : particles) {
            // Each sprite of each mod particle needs a PNG of the same name under
            // textures/particle.
            assertTrue(mc.particleEngine.sprites(BuiltInRegistries.PARTICLE_TYPE.getKey(type)).getSprites().stream()
                    .allMatch(s -> mc.getResourceManager().getResource(id("textures/particle/" + s.name().getPath() + ".png")).isPresent()));
        }
        assertTrue(mc.getResourceManager().getResource(id("textures/entity/skull_glow.png")).isPresent());
    }

    /** A first start in an empty folder runs both entrypoints and writes both default configs. */
    @Test
    void firstStartWritesDefaultConfigs() throws Exception {
        final Path dir = gameDir.resolve("new");
        // Runs the same java binary with the agent and test classpath taken from system
        // properties, and the launcher class with the new folder as its argument; stderr is merged
        // so that out holds every line.
        final Process p = new ProcessBuilder(ProcessHandle.current().info().command().get(),
                "-javaagent:" + System.getProperty("standin.agent"), "-cp", System.getProperty("surefire.test.class.path"),
                "standin.host.Launcher", dir.toString()).redirectErrorStream(true).start();
        // Closing stdin after stop lets the child shut down, so readAllBytes and waitFor return.
        p.getOutputStream().write("stop\n".getBytes());
        p.getOutputStream().close();
        final String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
        assertTrue(out.contains("main entrypoint dev.fentedor.skullgraves.fabric.SkullgravesFabric\n"), out);
        assertTrue(out.contains("client entrypoint dev.fentedor.skullgraves.fabric.SkullgravesFabricClient\n"), out);
        assertTrue(Files.readString(dir.resolve("config/skullgraves-server.json")).contains("\"skullHealth\": 30,"));
        assertTrue(Files.readString(dir.resolve("config/skullgraves-client.json")).contains("\"spinDegreesPerTick\": 3.0,"));
    }
}
