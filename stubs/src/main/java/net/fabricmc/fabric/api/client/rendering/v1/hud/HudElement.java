// Stand-in for Fabric API (net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement): one layer of the HUD.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface HudElement {
    void render(GuiGraphics graphics, DeltaTracker tickCounter);
}
