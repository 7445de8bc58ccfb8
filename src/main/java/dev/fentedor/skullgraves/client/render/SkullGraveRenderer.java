package dev.fentedor.skullgraves.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.fentedor.skullgraves.SkullgravesConfig;
import dev.fentedor.skullgraves.client.anim.GraveAura;
import dev.fentedor.skullgraves.grave.SkullGraveEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.StringSplitter;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.object.skull.SkullModel;
import net.minecraft.client.model.object.skull.SkullModelBase;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * Renders a grave as a floating skull that bobs up and down and spins about
 * the vertical axis, with an optional glow pass and a wavy name tag.
 */
public final class SkullGraveRenderer
        extends EntityRenderer<SkullGraveEntity, SkullGraveRenderer.State> {

    private static final Identifier GLOW_TEXTURE = Identifier.fromNamespaceAndPath("skullgraves",
            "textures/entity/skull_glow.png");
    private static final RenderType GLOW_RENDER_TYPE = RenderTypes.energySwirl(GLOW_TEXTURE, 0.0F, 0.0F);

    private final SkullModel model;

    public SkullGraveRenderer(final EntityRendererProvider.Context ctx) {
        super(ctx);
        this.model = new SkullModel(ctx.getModelSet().bakeLayer(ModelLayers.SKELETON_SKULL));
        this.shadowRadius = 0.3F;
    }

    public static final class State extends EntityRenderState {

        /** Shared model state for the skull model. */
        final SkullModelBase.State modelState = new SkullModelBase.State();

        /** Per-grave skin texture, resolved in extractRenderState. */
        Identifier texture = SkullSkin.SKELETON_TEXTURE;

        /** This grave's aura intensity (0 = dormant, 1 = fully lit). */
        float glow;

        /** Skin dissolve progress, used to make the name tag letters leave one by one. */
        boolean dissolving;
        float dissolveElapsed;
        float dissolveTotal;

    }

    /**
     * Show the name tag only when enabled in the config, the grave wants it
     * shown, and the vanilla visibility rules allow it.
     */
    @Override
    protected boolean shouldShowName(final SkullGraveEntity grave, final double distToCamera) {
        return SkullgravesConfig.showNameTag && grave.shouldShowName()
                && super.shouldShowName(grave, distToCamera);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(final SkullGraveEntity entity, final State state,
                                   final float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Clearing the outline colour keeps the grave from drawing a glowing outline.
        state.outlineColor = 0;
        // Resolve the per-grave skin; without one, fall back to the skeleton
        // skull texture.
        final SkullSkin skin = SkullSkins.get(entity.getId());
        state.texture = skin == null ? SkullSkin.SKELETON_TEXTURE : skin.textureId();
        // The glow fades out as the skin dissolves.
        state.glow = GraveAura.glowIntensity(entity) * (skin == null ? 1F : 1F - skin.dissolveProgress());
        state.dissolving = skin != null && skin.isDissolving();
        state.dissolveElapsed = skin == null ? 0F : skin.dissolveElapsed();
        state.dissolveTotal = skin == null ? 0F : skin.dissolveTotalTicks();
    }

    @Override
    public void submit(final State state, final PoseStack pose,
                       final SubmitNodeCollector collector, final CameraRenderState camera) {
        pose.pushPose();
        final float age = state.ageInTicks;
        // Bob up and down, then spin about the vertical axis at the configured rate.
        pose.translate(0.0F, SkullGraveEntity.HOVER_BASE
                + Mth.sin(age * 0.1F) * SkullGraveEntity.BOB_AMPLITUDE, 0.0F);
        pose.rotateDegrees(Axis.YP, age * (float) SkullgravesConfig.spinDegreesPerTick);
        // Flipping x and y makes the model's coordinate space match the world, the same way
        // vanilla renders skulls.
        pose.scale(-1.0F, -1.0F, 1.0F);
        this.model.setupAnim(state.modelState);
        collector.submitModel(this.model, state.modelState, pose,
                RenderTypes.entityCutout(state.texture),
                state.lightCoords, OverlayTexture.NO_OVERLAY, -1, null, 0);
        // Aura: a second pass over the same geometry and pose with the glow
        // texture, tinted grey by a pulsing strength made of two sines.
        if (state.glow > 0F) {
            // The two sines give a strength between 0.52 and 1.0 with no regular period, so the
            // aura flickers instead of pulsing evenly.
            final float sway = 0.76F + 0.17F * Mth.sin(age * 0.13F) + 0.07F * Mth.sin(age * 0.61F + 1.7F);
            final int bright = (int) (Mth.clamp(state.glow * sway, 0F, 1F) * 255F);
            if (bright > 0) {
                // Red, green and blue all get the same byte, so the glow texture is tinted a
                // neutral grey; 0xFF in the top byte keeps it opaque.
                final int colour = 0xFF000000 | (bright << 16) | (bright << 8) | bright;
                collector.submitModel(this.model, state.modelState, pose,
                        GLOW_RENDER_TYPE,
                        state.lightCoords, OverlayTexture.NO_OVERLAY, colour, null, 0);
            }
        }
        pose.popPose();
        // The name tag is drawn by the parent after popPose, so it does not inherit the skull's
        // bob, spin or flip.
        super.submit(state, pose, collector, camera);
    }

    /** Speed of the name tag's sine wave, in radians per tick. */
    private static final float WAVE_FREQUENCY = 0.1F;
    /** Peak height of the wave in label pixels. */
    private static final float WAVE_AMPLITUDE = 1.6F;
    /** Wave-phase lag from one character to the next, in radians. */
    private static final float LETTER_PHASE_STEP = 0.55F;
    /** Duration of a letter's exit, in ticks. */
    private static final float NAME_EXIT_TICKS = 14F;
    /** Distance a letter drops during its exit, in label pixels. */
    private static final float NAME_EXIT_DROP = 11F;

    /**
     * Draw the floating label as a sine wave: each glyph keeps its place in
     * the row but rides its own phase of the wave, so the name undulates.
     * <p>
     * While the skin dissolves, each letter waits for its next wave crest
     * (or the exit deadline, whichever comes first), then drops and fades
     * out. The wave is a pure function of age, so the crest is found in
     * closed form.
     */
    @Override
    protected void submitNameDisplay(final State state, final PoseStack pose,
                                     final SubmitNodeCollector collector, final CameraRenderState camera) {
        if (!SkullgravesConfig.wavyNameTag || state.nameTag == null || state.nameTagAttachment == null) {
            super.submitNameDisplay(state, pose, collector, camera);
            return;
        }

        // Split the name into one sequence per code point, keeping each
        // character's style, so every letter can be placed on its own.
        final List<FormattedCharSequence> letters = new ArrayList<>();
        // Iterating in visual order splits the name into display order, so right-to-left text is
        // laid out the same way it would be drawn normally.
        state.nameTag.getVisualOrderText().accept((index, style, codePoint) -> {
            letters.add(FormattedCharSequence.forward(new String(Character.toChars(codePoint)), style));
            return true;
        });
        // An empty name draws nothing, not even the default tag.
        if (letters.isEmpty()) {
            return;
        }

        final Font font = this.getFont();
        final StringSplitter splitter = font.getSplitter();
        final float[] advances = new float[letters.size()];
        float total = 0F;
        for (int i = 0; i < letters.size(); i++) {
            advances[i] = splitter.stringWidth(letters.get(i));
            total += advances[i];
        }

        // Same placement as the vanilla name tag: above the attachment point,
        // facing the camera.
        pose.pushPose();
        pose.translate(state.nameTagAttachment.x, state.nameTagAttachment.y + 0.5, state.nameTagAttachment.z);
        pose.rotate(camera.orientation);
        // The negative y scale matches vanilla name tags: text is drawn y-down, at 0.025 blocks
        // per label pixel.
        pose.scale(0.025F, -0.025F, 0.025F);

        // Reconstruct when the dissolve started and the latest moment a letter
        // may begin its exit so it still finishes in time.
        final float age = state.ageInTicks;
        // Working back from the elapsed time gives every frame the same start tick, so each
        // letter's crest time stays fixed while the name dissolves.
        final float collectionStart = age - state.dissolveElapsed;
        // A letter that begins its exit no later than dissolveTotal − 14 ticks finishes dropping
        // before the dissolve ends; when dissolveTotal is shorter than 14, every letter starts at
        // once.
        final float exitDeadline = collectionStart + Math.max(0F, state.dissolveTotal - NAME_EXIT_TICKS);

        float x = -total / 2F;
        for (int i = 0; i < letters.size(); i++) {
            final float phase = i * LETTER_PHASE_STEP;
            float dy = -Mth.sin(age * WAVE_FREQUENCY - phase) * WAVE_AMPLITUDE;
            float fade = 1F;
            if (state.dissolving) {
                final float peak = Math.min(nextPeakAge(collectionStart, i), exitDeadline);
                if (age >= peak) {
                    final float t = Mth.clamp((age - peak) / NAME_EXIT_TICKS, 0F, 1F);
                    // The wave is frozen at its value at the crest, and a quadratic drop of up to
                    // 11 pixels is added, so each letter falls smoothly from where it was.
                    dy = -Mth.sin(peak * WAVE_FREQUENCY - phase) * WAVE_AMPLITUDE + t * t * NAME_EXIT_DROP;
                    fade = 1F - t;
                }
            }
            final int alpha = (int) (255F * fade);
            // Letters whose alpha is below 4 are skipped, so an invisible glyph is not submitted.
            if (alpha >= 4) {
                // Faint see-through pass, skipped while the entity is discrete.
                if (!state.isDiscrete) {
                    final int shadowAlpha = (int) (32F * fade);
                    if (shadowAlpha >= 4) {
                        collector.submitText(pose, x, dy, letters.get(i), false, Font.DisplayMode.SEE_THROUGH,
                                state.lightCoords, shadowAlpha << 24 | 0xFFFFFF, 0, 0);
                    }
                }
                collector.submitText(pose, x, dy, letters.get(i), true, Font.DisplayMode.NORMAL,
                        state.lightCoords, alpha << 24 | 0xFFFFFF, 0, 0);
            }
            x += advances[i];
        }
        pose.popPose();
    }

    /** First wave crest (sin peak) at or after {@code from} for glyph {@code index}. */
    private static float nextPeakAge(final float from, final int index) {
        final float base = from * WAVE_FREQUENCY - index * LETTER_PHASE_STEP;
        final float peakArg = Mth.HALF_PI;
        // Number of whole 2π cycles needed to reach the first argument at or above base that is
        // congruent to π/2. For example, base = 0 gives cycle 0, and the crest is at π/2.
        final int cycle = Mth.ceil((base - peakArg) / Mth.TWO_PI);
        // Adding the phase back and dividing by the frequency turns the wave argument back into
        // ticks, which is what the caller compares against age.
        return (peakArg + cycle * Mth.TWO_PI + index * LETTER_PHASE_STEP) / WAVE_FREQUENCY;
    }

}
