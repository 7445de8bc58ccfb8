// Stand-in for Minecraft 1.21.11 (net.minecraft.client.gui.GuiGraphics): records HUD drawing into the frame.
package net.minecraft.client.gui;

import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final SubmitNodeStorage out;
    private final int width, height;

    public GuiGraphics(SubmitNodeStorage out, int width, int height) {
        this.out = out;
        this.width = width;
        this.height = height;
    }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }

    /**
     * The text and color are recorded instead of drawn with the font, unlike Minecraft, which
     * renders them.
     */
    public void drawString(Font font, String text, int x, int y, int color) {
        out.submitHud("hud_text", x, y, color, text);
    }

    public void drawString(Font font, Component text, int x, int y, int color) { drawString(font, text.getString(), x, y, color); }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        out.submitHud("hud_fill", Math.min(x1, x2), Math.min(y1, y2), color,
                Math.abs(x2 - x1) + "x" + Math.abs(y2 - y1));
    }
}
