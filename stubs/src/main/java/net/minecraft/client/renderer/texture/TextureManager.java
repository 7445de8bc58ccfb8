// Stand-in for Minecraft 1.21.11 (net.minecraft.client.renderer.texture.TextureManager): textures registered by id.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new LinkedHashMap<>();

    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public void release(Identifier id) {
        AbstractTexture old = textures.remove(id);
        if (old != null) old.close();
    }

    /**
     * An unknown id gives null here, where the real manager loads it from resources.
     */
    @Nullable
    public AbstractTexture getTexture(Identifier id) { return textures.get(id); }
}
