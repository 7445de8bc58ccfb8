// Stand-in for Minecraft 1.21.11 (net.minecraft.util.ARGB), written from the mod's calls.
package net.minecraft.util;

public final class ARGB {
    public static int alpha(int c) { return c >>> 24; }
    public static int red(int c) { return c >> 16 & 0xFF; }
    public static int green(int c) { return c >> 8 & 0xFF; }
    public static int blue(int c) { return c & 0xFF; }
    public static int color(int a, int r, int g, int b) { return (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | b & 0xFF; }

    /** Swaps the red and blue channels: 0xAARRGGBB <-> 0xAABBGGRR. */
    public static int toABGR(int argb) { return color(alpha(argb), blue(argb), green(argb), red(argb)); }

    private ARGB() {}
}
