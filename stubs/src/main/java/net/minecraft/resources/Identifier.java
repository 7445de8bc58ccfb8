// Stand-in for Minecraft 1.21.11 (net.minecraft.resources.Identifier), written from the mod's calls.
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import javax.annotation.Nullable;

public final class Identifier {
    public static final String DEFAULT_NAMESPACE = "minecraft";
    public static final Codec<Identifier> CODEC = Codec.STRING.comapFlatMap(s -> {
        Identifier id = tryParse(s);
        return id != null ? DataResult.success(id) : DataResult.error(() -> "Not a valid identifier: " + s);
    }, Identifier::toString);
    private final String namespace, path;

    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    private static boolean valid(String s, boolean path) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-' || path && c == '/')) return false;
        }
        return true;
    }

    @Nullable
    public static Identifier tryBuild(String namespace, String path) {
        return valid(namespace, false) && valid(path, true) ? new Identifier(namespace, path) : null;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        Identifier id = tryBuild(namespace, path);
        // Minecraft throws its own identifier exception here and in parse, not
        // IllegalArgumentException.
        if (id == null) throw new IllegalArgumentException("Invalid identifier: " + namespace + ":" + path);
        return id;
    }

    public static Identifier withDefaultNamespace(String path) {
        return fromNamespaceAndPath(DEFAULT_NAMESPACE, path);
    }

    @Nullable
    public static Identifier tryParse(String text) {
        int colon = text.indexOf(':');
        return colon < 0 ? tryBuild(DEFAULT_NAMESPACE, text)
                : tryBuild(colon == 0 ? DEFAULT_NAMESPACE : text.substring(0, colon), text.substring(colon + 1));
    }

    public static Identifier parse(String text) {
        Identifier id = tryParse(text);
        if (id == null) throw new IllegalArgumentException("Invalid identifier: " + text);
        return id;
    }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }

    public String toLanguageKey(String type) { return type + "." + namespace + "." + path.replace('/', '.'); }

    @Override public boolean equals(Object o) {
        return o instanceof Identifier i && namespace.equals(i.namespace) && path.equals(i.path);
    }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public String toString() { return namespace + ":" + path; }
}
