package dev.fentedor.skullgraves.platform;

import java.util.Objects;

/**
 * The two seams between the common mod and its loader: {@link Platform} for server-side
 * compat wrinkles and {@link ClientPlatform} for client-side ones. Implementations live in
 * each loader module and are installed by that loader's entrypoint.
 */
public final class Services {

    private static Platform platform;
    private static ClientPlatform client;

    public static void setPlatform(Platform impl) {
        // Null is refused here so the null check in platform() can only mean nothing was ever
        // installed, not a bad install.
        platform = Objects.requireNonNull(impl, "platform");
    }

    public static Platform platform() {
        // Fails loudly rather than returning null, so a loader that forgot to install surfaces at
        // first use.
        if (platform == null) {
            throw new IllegalStateException("No Platform installed; the loader module must call Services.setPlatform at startup");
        }
        return platform;
    }

    public static void setClient(ClientPlatform impl) {
        client = Objects.requireNonNull(impl, "client platform");
    }

    /**
     * Only the client entrypoint installs this; calling it on a dedicated server always throws.
     */
    public static ClientPlatform client() {
        if (client == null) {
            throw new IllegalStateException("No ClientPlatform installed; the loader module must call Services.setClient on the client");
        }
        return client;
    }

    private Services() {
    }
}
