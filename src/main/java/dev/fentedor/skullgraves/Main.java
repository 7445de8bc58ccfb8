/*
 * Wires the mod up when the loader constructs it, using the mod event bus and container it is
 * handed. Setup runs in two stages. The constructor registers the deferred entity and particle
 * registries and both config specs, and adds the config screen only on a physical client. The
 * common-setup listener later adds the grave content providers on the main thread.
 */
package dev.fentedor.skullgraves;

import com.mojang.logging.LogUtils;

import dev.fentedor.skullgraves.client.ClientConfigScreen;
import dev.fentedor.skullgraves.death.GraveContentProviders;
import dev.fentedor.skullgraves.death.providers.CuriosProvider;
import dev.fentedor.skullgraves.death.providers.LeftoverDropsProvider;
import dev.fentedor.skullgraves.death.providers.VanillaInventoryProvider;
import dev.fentedor.skullgraves.registry.ModEntities;
import dev.fentedor.skullgraves.registry.ModParticles;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

/**
 * Mod entry point. Registers Skullgraves' entity and particle types,
 * config specs, content-provider wiring, and the client config screen.
 */
@Mod(Main.MODID)
public class Main {

    public static final String MODID = "skullgraves";

    private static final Logger LOGGER = LogUtils.getLogger();

    public Main(IEventBus modEventBus, ModContainer modContainer) {
        // Registers the listener here; commonSetup runs later in loading, after the constructor
        // returns.
        modEventBus.addListener(this::commonSetup);

        ModEntities.ENTITY_TYPES.register(modEventBus);
        ModParticles.PARTICLE_TYPES.register(modEventBus);

        modContainer.registerConfig(ModConfig.Type.SERVER, SkullgravesConfig.SERVER_SPEC);
        modContainer.registerConfig(ModConfig.Type.CLIENT, SkullgravesConfig.CLIENT_SPEC);

        // ClientConfigScreen is only touched on a physical client, so a dedicated server never
        // calls it.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ClientConfigScreen.register(modContainer);
        }
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers the lambda to the main thread, so the providers register one after
        // another and not during parallel setup.
        event.enqueueWork(() -> {
            GraveContentProviders.register(new VanillaInventoryProvider());
            // The loaded-mod list is checked at setup, so CuriosProvider is never built when
            // Curios is absent.
            if (ModList.get().isLoaded("curios")) {
                // The Curios provider is only registered when Curios is actually loaded.
                GraveContentProviders.register(new CuriosProvider());
            }
            // Catch-all for drops the other grave providers did not claim.
            GraveContentProviders.register(new LeftoverDropsProvider());
            // Counts the providers through sorted(), the same list the death handler walks.
            LOGGER.debug("Registered {} grave content providers", GraveContentProviders.sorted().size());
        });
    }
}
