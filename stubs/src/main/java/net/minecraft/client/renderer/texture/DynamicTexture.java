// Stand-in for Minecraft 1.21.11 (net.minecraft.client.renderer.texture.DynamicTexture): a CPU image whose uploads are kept and compared with the image it was made with.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.util.function.Supplier;

public class DynamicTexture extends AbstractTexture {
    private final Supplier<String> label;
    private final NativeImage made;
    private NativeImage pixels;
    private NativeImage uploaded;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.label = label;
        this.pixels = pixels;
        made = new NativeImage(pixels.format(), pixels.getWidth(), pixels.getHeight(), false);
        made.copyFrom(pixels);
        upload();
    }

    public NativeImage getPixels() { return pixels; }

    /** Copies the current pixels to what a frame would sample. */
    public void upload() {
        // Throws after close, where the game's upload only logs a warning about a disposed
        // texture.
        if (closed || pixels == null) throw new IllegalStateException("Texture " + label.get() + " is closed");
        if (uploaded == null) uploaded = new NativeImage(pixels.format(), pixels.getWidth(), pixels.getHeight(), false);
        uploaded.copyFrom(pixels);
    }

    /** How the uploaded pixels differ from the image the texture was made with: how many are darker, how many clear. */
    public String changes() {
        int darker = 0, clear = 0, opaque = 0;
        for (int y = 0; y < made.getHeight(); y++) {
            for (int x = 0; x < made.getWidth(); x++) {
                int was = made.getPixel(x, y), now = uploaded.getPixel(x, y);
                if (was >>> 24 == 0) continue;
                opaque++;
                if (now >>> 24 == 0) clear++;
                else if (brightness(now) < brightness(was)) darker++;
            }
        }
        return darker + " of " + opaque + " pixels darker, " + clear + " clear";
    }

    private static int brightness(int argb) { return (argb >> 16 & 0xFF) + (argb >> 8 & 0xFF) + (argb & 0xFF); }

    @Override
    public void close() {
        super.close();
        if (pixels != null) pixels.close();
        pixels = null;
    }
}
