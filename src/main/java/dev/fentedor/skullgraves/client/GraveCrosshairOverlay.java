package dev.fentedor.skullgraves.client;

import dev.fentedor.skullgraves.grave.SkullGraveEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.EntityHitResult;

/**
 * The crosshair cue: while the crosshair rests on a grave, its item count and experience beside
 * it.
 */
public final class GraveCrosshairOverlay {

    /** Gap between the screen centre and the cue, in GUI pixels. */
    private static final int OFFSET = 8;

    public static void render(final GuiGraphics graphics) {
        final Minecraft minecraft = Minecraft.getInstance();
        // A missing hit, a block hit or any other entity leaves the screen untouched; instanceof
        // is false on a null hitResult too, so no separate null check is needed.
        if (!(minecraft.hitResult instanceof EntityHitResult hit)
                || !(hit.getEntity() instanceof SkullGraveEntity grave)) {
            return;
        }
        // The cue starts OFFSET pixels right of centre and is centred vertically on one text line:
        // a 240-pixel-high screen with a 9-pixel font gives y = 115. The colour has full alpha.
        graphics.drawString(minecraft.font,
                Component.translatable("hud.skullgraves.grave_contents",
                        grave.syncedItemCount(), grave.syncedExperience()),
                graphics.guiWidth() / 2 + OFFSET,
                (graphics.guiHeight() - minecraft.font.lineHeight) / 2, 0xFFFFFFFF);
    }

    private GraveCrosshairOverlay() {
    }
}
