package dev.fentedor.skullgraves.client.render;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * One skull's <em>working copy</em> of the skeleton skin: damage darkens it in
 * place, death dissolves it away. Dissolve order is a random shuffle of the
 * opaque skull pixels, so each skull dissolves in its own pattern.
 *
 * <p>Damage level is tracked as a stage; the texture is only re-uploaded when
 * the stage or the dissolve advances.
 */
public final class SkullSkin {

    public static final Identifier SKELETON_TEXTURE =
            Identifier.withDefaultNamespace("textures/entity/skeleton/skeleton.png");

    /** Side of one head face in texels, and of each downsampled crack mask. */
    private static final int BOX_SIZE = 8;
    /** Number of vanilla [destroy_stage] textures. */
    private static final int CRACK_STAGES = 10;
    /**
     * UV origins of the head box's six 8&times;8 faces in the skeleton skin; the crack
     * mask is laid over each of them.
     */
    private static final int[][] FACE_ORIGINS = {
            {8, 0}, {16, 0}, {0, 8}, {8, 8}, {16, 8}, {24, 8},
    };
    /** Lazily decoded crack masks, one darkness-per-texel float array per stage. */
    private static @Nullable float[][] crackMasks;
    /** Whether the crack masks were already attempted — avoids retrying a failed load every tick. */
    private static boolean crackMasksLoaded;

    /** The vanilla skin, decoded once and then shared read-only. */
    private static @Nullable NativeImage source;
    /** Whether {@link #source} was already attempted — avoids retrying a failed load every tick. */
    private static boolean sourceLoaded;

    /**
     * The skeleton skin, read once and used as the pristine copy for every working
     * texture. Null if the resource could not be read.
     */
    public static @Nullable NativeImage sourceImage() {
        if (sourceLoaded) return source;
        // The flag is set before the read, so a failed load is never tried again, and later calls
        // return null.
        sourceLoaded = true;
        try (InputStream in = Minecraft.getInstance().getResourceManager()
                .getResourceOrThrow(SKELETON_TEXTURE).open()) {
            source = NativeImage.read(in);
        } catch (Exception e) {
            source = null;
        }
        return source;
    }

    /** One pixel of the skeleton skin, ABGR; 0 if unavailable or out of bounds. */
    public static int sourceColour(int u, int v) {
        NativeImage image = sourceImage();
        if (image == null || u < 0 || v < 0 || u >= image.getWidth() || v >= image.getHeight()) {
            return 0;
        }
        return ARGB.toABGR(image.getPixel(u, v));
    }

    /**
     * The crack mask for one damage stage: darkness per texel of an 8&times;8 face.
     * Null if the stage is out of range or the masks could not be loaded.
     */
    public static @Nullable float[] crackMask(int stage) {
        float[][] masks = crackMasks();
        return masks == null || stage < 0 || stage >= masks.length ? null : masks[stage];
    }

    /**
     * Builds a fresh working copy for one skull, registered as {@code skullgraves:skull_skin/<slot>}.
     * Null if the skin could not be read or the skull has no eligible pixels.
     */
    public static @Nullable SkullSkin create(int slot, RandomSource random) {
        NativeImage pristine = sourceImage();
        if (pristine == null) return null;
        int[] eligible = eligiblePixels(pristine);
        if (eligible.length == 0) return null;

        // The working copy is separate from the shared source, so it can be painted and handed to
        // the texture manager without touching the pristine skin.
        NativeImage working = new NativeImage(pristine.format(), pristine.getWidth(), pristine.getHeight(), false);
        working.copyFrom(pristine);
        Identifier id = Identifier.fromNamespaceAndPath("skullgraves", "skull_skin/" + slot);
        DynamicTexture texture = new DynamicTexture(() -> "skullgraves skin " + slot, working);
        Minecraft.getInstance().getTextureManager().register(id, texture);
        return new SkullSkin(id, texture, shuffled(eligible, random));
    }

    /**
     * Packed {@code (u << 16) | v} coordinates of the opaque texels on the head
     * box's six faces — the pixels the dissolve removes.
     */
    private static int[] eligiblePixels(NativeImage image) {
        // Six 8x8 faces set the largest possible count, 384 pixels. The loop only visits texels on
        // those faces, so the buffer cannot overflow.
        int[] buffer = new int[BOX_SIZE * BOX_SIZE * FACE_ORIGINS.length];
        int count = 0;
        for (int u = 0; u < 32; u++) {
            for (int v = 0; v < 16; v++) {
                // Across the top row (v below 8), only u 8 to 23, the top and bottom faces,
                // belongs to the head. Rows 8 to 15 take every u from 0 to 31, the four side
                // faces. This matches FACE_ORIGINS.
                boolean head = v < 8 && u >= 8 && u < 24;
                if (!head && v < 8) continue;
                if (u >= image.getWidth() || v >= image.getHeight()) continue;
                if ((image.getPixel(u, v) >>> 24) == 0) continue; // already transparent
                // Both coordinates are below 32, so u fits in the high half and v in the low half
                // of the packed int. The repaint unpacks them with >>> 16 and & 0xFFFF.
                buffer[count++] = (u << 16) | v;
            }
        }
        int[] pixels = new int[count];
        System.arraycopy(buffer, 0, pixels, 0, count);
        return pixels;
    }

    private static int[] shuffled(int[] source, RandomSource random) {
        int[] copy = source.clone();
        // A Fisher-Yates shuffle on a copy, so every skull gets its own order and the eligible
        // array is left as it was.
        for (int i = copy.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int swap = copy[i];
            copy[i] = copy[j];
            copy[j] = swap;
        }
        return copy;
    }

    /** Sets the damage level: 0 or less = pristine, 1 = full crack depth. */
    public void setCrackFraction(float fraction) {
        // Each tenth of damage is one stage: a fraction of 0.35 gives (int) 3.5 = stage 3, and 1.0
        // gives 10, which is clamped to the last stage, 9. Any value of 0 or less maps to -1,
        // meaning no cracks are drawn.
        int stage = fraction <= 0.0f ? -1 : Mth.clamp((int) (fraction * CRACK_STAGES), 0, CRACK_STAGES - 1);
        if (stage == crackStage) return;
        crackStage = stage;
        dirty = true;
    }

    /**
     * Decodes the ten vanilla destroy-stage textures once into 8&times;8 darkness
     * masks; null if any of them fails to load.
     */
    private static @Nullable float[][] crackMasks() {
        if (crackMasksLoaded) return crackMasks;
        crackMasksLoaded = true;
        float[][] masks = new float[CRACK_STAGES][BOX_SIZE * BOX_SIZE];
        for (int stage = 0; stage < CRACK_STAGES; stage++) {
            Identifier location = Identifier.withDefaultNamespace("textures/block/destroy_stage_" + stage + ".png");
            try (InputStream in = Minecraft.getInstance().getResourceManager().getResourceOrThrow(location).open();
                 NativeImage source = NativeImage.read(in)) {
                // This assumes a square texture whose width is a multiple of 8. A 16-pixel texture
                // gives a scale of 2, so each mask texel covers a 2x2 block.
                int scale = source.getWidth() / BOX_SIZE;
                // Keep the darkest sample of each texel's block so thin crack lines
                // survive the downsampling. A sample counts only as far as it is opaque, so
                // the clear texels around the cracks darken nothing.
                for (int x = 0; x < BOX_SIZE; x++) {
                    for (int y = 0; y < BOX_SIZE; y++) {
                        float darkest = 0.0f;
                        for (int ox = 0; ox < scale; ox++) {
                            for (int oy = 0; oy < scale; oy++) {
                                int abgr = ARGB.toABGR(source.getPixel(x * scale + ox, y * scale + oy));
                                float luminance = (abgr & 0xFF) / 255.0f;
                                float alpha = (abgr >>> 24) / 255.0f;
                                darkest = Math.max(darkest, (1.0f - luminance) * alpha);
                            }
                        }
                        // Scaling by 0.8 keeps even a full-black crack from going past 80%
                        // darkening, so the bone colour still shows through.
                        masks[stage][y * BOX_SIZE + x] = darkest * 0.8f;
                    }
                }
            } catch (Exception e) {
                // A single stage that fails to load drops every mask, and because the loaded flag
                // is already set, cracks stay off for the rest of the session.
                crackMasks = null;
                return null;
            }
        }
        crackMasks = masks;
        return masks;
    }

    /**
     * Begins the dissolve: pixels vanish over {@code totalTicks} (at least one).
     * A repeat call restarts the timing.
     */
    public void startDissolve(int totalTicks) {
        dissolveTotalTicks = Math.max(1, totalTicks);
        dissolveElapsed = 0;
        linger = 0;
        dissolving = true;
    }

    /** Aborts an in-flight dissolve and restores the dissolved pixels. */
    public void cancelDissolve() {
        dissolving = false;
        dissolveElapsed = 0;
        if (dissolvedPixels != 0) {
            dissolvedPixels = 0;
            dirty = true;
        }
    }

    /** Advances the dissolve on the client tick and uploads changes. */
    public void tick() {
        if (dissolving) {
            dissolveElapsed++;
            // The product is computed as a long so that pixel count times elapsed ticks cannot
            // overflow. For example, 300 pixels over 40 ticks gives 300 * 10 / 40 = 75 pixels gone
            // at tick 10. The clamp holds the target at the full count once elapsed goes past the
            // total.
            int target = Mth.clamp(
                    (int) ((long) dissolveOrder.length * dissolveElapsed / dissolveTotalTicks),
                    0, dissolveOrder.length);
            if (target != dissolvedPixels) {
                dissolvedPixels = target;
                dirty = true;
            }
            // Linger only counts up after the dissolve is complete, which is what SkullSkins
            // checks before it culls the skin.
            if (isDissolveComplete()) linger++;
        }
        repaintIfDirty();
    }

    private void repaintIfDirty() {
        if (!dirty) return;
        // The flag is cleared before the early return, so a missing image does not cause a retry
        // on every tick.
        dirty = false;
        NativeImage pixels = texture.getPixels();
        NativeImage pristine = sourceImage();
        if (pixels == null || pristine == null) return;
        // Every repaint starts again from the pristine skin, so cracks never build up on top of
        // each other. This is also what brings back the pixels when the dissolved count falls.
        pixels.copyFrom(pristine);
        applyCracks(pixels);
        // The shuffled order is fixed when the skin is created, so the first n entries are always
        // the same n pixels. A repaint with a higher count only adds to the holes already made.
        for (int i = 0; i < dissolvedPixels; i++) {
            int packed = dissolveOrder[i];
            pixels.setPixelABGR(packed >>> 16, packed & 0xFFFF, 0); // 0 = fully transparent
        }
        texture.upload();
    }

    /**
     * Bakes the current crack stage onto the working copy: each opaque pixel of the
     * head faces is darkened by its mask value, so the figure underneath stays visible.
     */
    private void applyCracks(NativeImage pixels) {
        if (crackStage < 0) return;
        float[][] masks = crackMasks();
        if (masks == null) return;
        float[] mask = masks[crackStage];
        for (int[] origin : FACE_ORIGINS) {
            for (int x = 0; x < BOX_SIZE; x++) {
                for (int y = 0; y < BOX_SIZE; y++) {
                    float darkness = mask[y * BOX_SIZE + x];
                    if (darkness <= 0.0f) continue;
                    int px = origin[0] + x;
                    int py = origin[1] + y;
                    if (px >= pixels.getWidth() || py >= pixels.getHeight()) continue;
                    int abgr = ARGB.toABGR(pixels.getPixel(px, py));
                    if ((abgr >>> 24) == 0) continue; // crack only over visible bone
                    pixels.setPixelABGR(px, py, darken(abgr, darkness));
                }
            }
        }
    }

    /** Scales the colour channels by {@code (1 - darkness)}, leaving alpha. */
    private static int darken(int abgr, float darkness) {
        float keep = 1.0f - darkness;
        // In ABGR the blue channel is in bits 16 to 23 and red in the low byte. Each channel is
        // scaled and truncated on its own, and alpha is kept.
        int b = (int) (((abgr >> 16) & 0xFF) * keep);
        int g = (int) (((abgr >> 8) & 0xFF) * keep);
        int r = (int) ((abgr & 0xFF) * keep);
        return (abgr & 0xFF000000) | (b << 16) | (g << 8) | r;
    }

    // --- queries --------------------------------------------------------

    private final Identifier textureId;
    private final DynamicTexture texture;
    private final int[] dissolveOrder;

    private int crackStage = -1;
    private int dissolvedPixels;
    private boolean dirty;

    private int dissolveTotalTicks;
    private int dissolveElapsed;
    private boolean dissolving;

    private int linger;

    private SkullSkin(Identifier textureId, DynamicTexture texture, int[] dissolveOrder) {
        this.textureId = textureId;
        this.texture = texture;
        this.dissolveOrder = dissolveOrder;
    }

    public Identifier textureId() { return textureId; }

    public boolean isDissolving() { return dissolving; }

    /** 0..1 fraction of the skull already dissolved. */
    public float dissolveProgress() {
        // The eligible pixel count is never zero, because create returns null when there are no
        // pixels.
        return (float) dissolvedPixels / dissolveOrder.length;
    }

    /**
     * This is only true while a dissolve is active, so after cancelDissolve the skin is never
     * treated as finished.
     */
    public boolean isDissolveComplete() { return dissolving && dissolvedPixels >= dissolveOrder.length; }

    /** Ticks since full dissolve — lets {@link SkullSkins} cull skins whose dissolve has finished. */
    public int lingerTicks() { return linger; }

    /** Ticks elapsed in the current dissolve (grows past the total once complete). */
    public int dissolveElapsed() { return dissolveElapsed; }

    /** Total ticks the current dissolve runs. */
    public int dissolveTotalTicks() { return dissolveTotalTicks; }

    /** Releases the working texture. */
    public void close() {
        // Releasing by id lets the texture manager free the working texture. The skin should not
        // be ticked after this.
        Minecraft.getInstance().getTextureManager().release(textureId);
    }
}
