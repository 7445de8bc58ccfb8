// Stand-in for Minecraft 1.21.11 (com.mojang.blaze3d.platform.NativeImage): an ARGB pixel array, PNG via javax.imageio.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    /**
     * This stub has only RGBA, unlike Minecraft, whose Format also offers RGB and luminance
     * formats.
     */
    public enum Format { RGBA }

    private final Format format;
    private final int width, height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean clear) { this(Format.RGBA, width, height, clear); }

    public NativeImage(Format format, int width, int height, boolean clear) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid image size " + width + "x" + height);
        this.format = format;
        this.width = width;
        this.height = height;
        // The clear argument is ignored here and pixels always start at zero; Minecraft's image
        // leaves memory uncleared unless asked.
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Not a readable image");
        NativeImage out = new NativeImage(img.getWidth(), img.getHeight(), false);
        img.getRGB(0, 0, out.width, out.height, out.pixels, 0, out.width);
        return out;
    }

    public Format format() { return format; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }

    private int[] data() {
        if (pixels == null) throw new IllegalStateException("Image is not allocated");
        return pixels;
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height)
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of " + width + "x" + height);
        return y * width + x;
    }

    /** The pixel as 0xAARRGGBB. */
    public int getPixel(int x, int y) { return data()[index(x, y)]; }

    public void setPixel(int x, int y, int argb) { data()[index(x, y)] = argb; }

    /** Sets a pixel given as 0xAABBGGRR. */
    public void setPixelABGR(int x, int y, int abgr) {
        setPixel(x, y, abgr & 0xFF00FF00 | (abgr & 0xFF) << 16 | abgr >> 16 & 0xFF);
    }

    public void copyFrom(NativeImage other) {
        if (other.width != width || other.height != height) throw new IllegalArgumentException("Image sizes differ");
        System.arraycopy(other.data(), 0, data(), 0, pixels.length);
    }

    @Override
    public void close() { pixels = null; }
}
