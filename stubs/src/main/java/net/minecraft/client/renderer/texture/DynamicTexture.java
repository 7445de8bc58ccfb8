// Stand-in for Minecraft 1.21.11 (net.minecraft.client.renderer.texture.DynamicTexture): a CPU image whose uploads are counted and kept.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.util.function.Supplier;

public class DynamicTexture extends AbstractTexture {
    private final Supplier<String> label;
    private NativeImage pixels;
    private NativeImage uploaded;
    private int uploads;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.label = label;
        this.pixels = pixels;
        upload();
    }

    public NativeImage getPixels() { return pixels; }

    public void setPixels(NativeImage image) {
        if (pixels != null) pixels.close();
        pixels = image;
    }

    /** Copies the current pixels to what a frame would sample ({@link #uploaded()}). */
    public void upload() {
        if (closed || pixels == null) throw new IllegalStateException("Texture " + label.get() + " is closed");
        if (uploaded == null || uploaded.getWidth() != pixels.getWidth() || uploaded.getHeight() != pixels.getHeight())
            uploaded = new NativeImage(pixels.format(), pixels.getWidth(), pixels.getHeight(), false);
        uploaded.copyFrom(pixels);
        uploads++;
    }

    public NativeImage uploaded() { return uploaded; }
    public int uploadCount() { return uploads; }
    public String label() { return label.get(); }

    @Override
    public void close() {
        super.close();
        if (pixels != null) pixels.close();
        pixels = null;
    }
}
