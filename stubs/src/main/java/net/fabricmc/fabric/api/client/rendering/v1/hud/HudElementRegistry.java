// Stand-in for Fabric API (net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry): the ordered HUD layers.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.resources.Identifier;

/**
 * Only three of the game's layers; Fabric API orders every vanilla HUD layer.
 */
public final class HudElementRegistry {
    /** Draw order; the game's own layers have no element here (the Gui draws them). */
    private static final List<Identifier> ORDER = new ArrayList<>(List.of(
            VanillaHudElements.CROSSHAIR, VanillaHudElements.OVERLAY_MESSAGE, VanillaHudElements.CHAT));
    private static final Map<Identifier, HudElement> ELEMENTS = new HashMap<>();

    public static void attachElementAfter(Identifier after, Identifier id, HudElement element) {
        int at = ORDER.indexOf(after);
        if (at < 0) throw new IllegalArgumentException("No HUD element " + after);
        if (ORDER.contains(id)) throw new IllegalArgumentException("HUD element " + id + " already exists");
        ORDER.add(at + 1, id);
        ELEMENTS.put(id, element);
    }

    public static List<Identifier> order() { return List.copyOf(ORDER); }

    /** The mod element for an id; null for the game's own layers. */
    @Nullable
    public static HudElement element(Identifier id) { return ELEMENTS.get(id); }

    private HudElementRegistry() {}
}
