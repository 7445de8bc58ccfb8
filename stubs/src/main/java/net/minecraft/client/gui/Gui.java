// Stand-in for Minecraft 1.21.11 (net.minecraft.client.gui.Gui): the action-bar text and the chat list.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;

public class Gui {
    /** Ticks an action-bar message stays up. */
    public static final int OVERLAY_TICKS = 60;
    @Nullable
    private Component overlayMessage;
    private int overlayTime;
    private final List<Component> chat = new ArrayList<>();

    /**
     * Ignores animateColor, which makes Minecraft cycle the action-bar text's colour.
     */
    public void setOverlayMessage(Component message, boolean animateColor) {
        overlayMessage = message;
        overlayTime = OVERLAY_TICKS;
    }

    /** The action-bar message while it is shown, else null. */
    @Nullable
    public Component getOverlayMessage() { return overlayTime > 0 ? overlayMessage : null; }

    public void addChat(Component message) { chat.add(message); }

    public List<Component> chat() { return chat; }

    public void tick() {
        if (overlayTime > 0 && --overlayTime == 0) overlayMessage = null;
    }

    public void clear() {
        overlayMessage = null;
        overlayTime = 0;
        chat.clear();
    }
}
