// Stand-in for Minecraft 1.21.11 (net.minecraft.server.packs.resources.ResourceManager): reads assets/<ns>/<path> from the class path.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.net.URL;
import java.util.Optional;
import net.minecraft.resources.Identifier;

/**
 * Looks only on the class path under assets/, unlike the game, which searches its loaded resource
 * packs.
 */
public class ResourceManager {
    private final ClassLoader loader;

    public ResourceManager(ClassLoader loader) { this.loader = loader; }

    public Optional<Resource> getResource(Identifier id) {
        URL url = loader.getResource("assets/" + id.getNamespace() + "/" + id.getPath());
        return Optional.ofNullable(url).map(Resource::new);
    }

    public Resource getResourceOrThrow(Identifier id) throws FileNotFoundException {
        return getResource(id).orElseThrow(() -> new FileNotFoundException(id.toString()));
    }
}
