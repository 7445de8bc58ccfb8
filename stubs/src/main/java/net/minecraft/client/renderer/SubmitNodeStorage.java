// Stand-in for Minecraft 1.21.11 (net.minecraft.client.renderer.SubmitNodeStorage): records the submits of one frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The real storage queues submits for its feature renderers to draw, while this one only records
 * each submit as a Node to read back.
 */
public class SubmitNodeStorage implements SubmitNodeCollector {
    /**
     * One recorded draw. kind: model, text, name_tag, item, particle, hud_text, hud_fill. type: render type,
     * display mode, item id or particle layer. pos: world position (HUD: screen x, y). pose: the camera-relative
     * matrix. text: model class, text, item count or particle type.
     */
    public record Node(String kind, String type, @Nullable Identifier texture, Vec3 pos, Matrix4f pose, int colour,
                       int light, String text) {
        /** Heading of the pose's +z axis in degrees, 0 = +z, 90 = +x. */
        public float yaw() {
            Vector3f f = pose.transformDirection(new Vector3f(0, 0, 1));
            return (float) Math.toDegrees(Math.atan2(f.x, f.z));
        }

        public float scale() { return pose.getScale(new Vector3f()).x; }

        public String line() {
            if (kind.startsWith("hud"))
                return String.format(Locale.ROOT, "%s '%s' at %.0f,%.0f colour %08x", kind, text, pos.x, pos.y, colour);
            return String.format(Locale.ROOT, "%s %s%s '%s' at (%.2f, %.2f, %.2f) yaw %.1f scale %.3f colour %08x", kind,
                    type, texture == null ? "" : " " + texture, text, pos.x, pos.y, pos.z, yaw(), scale(), colour);
        }
    }

    private final Vec3 camera;
    private final List<Node> nodes = new ArrayList<>();
    private Map<String, Integer> particleCounts = Map.of();
    private List<String> sounds = List.of();
    @Nullable
    private String actionBar;

    public SubmitNodeStorage(Vec3 camera) { this.camera = camera; }

    private void add(String kind, String type, @Nullable Identifier texture, Matrix4f pose, float x, float y, int colour,
                     int light, String text) {
        // Poses are camera-relative, so the camera position is added back to give a world
        // position: a pose translated by (1, 0, 0) with the camera at (10, 64, 5) records (11, 64,
        // 5).
        Vector3f p = pose.transformPosition(new Vector3f(x, y, 0));
        nodes.add(new Node(kind, type, texture, new Vec3(p.x + camera.x, p.y + camera.y, p.z + camera.z),
                new Matrix4f(pose), colour, light, text));
    }

    @Override
    public <S> void submitModel(Model<? super S> model, S state, PoseStack pose, RenderType renderType, int light,
                                int overlay, int tintColor, @Nullable TextureAtlasSprite sprite, int outlineColor) {
        String text = model.getClass().getSimpleName();
        // a texture the mod bakes itself: how its uploaded pixels differ from the image it was made with
        if (renderType.texture() != null
                && Minecraft.getInstance().getTextureManager().getTexture(renderType.texture()) instanceof DynamicTexture t)
            text += ": " + t.changes();
        add("model", renderType.name(), renderType.texture(), pose.last().pose(), 0, 0, tintColor, light, text);
    }

    @Override
    public void submitText(PoseStack pose, float x, float y, FormattedCharSequence text, boolean dropShadow,
                           Font.DisplayMode mode, int light, int color, int backgroundColor, int outlineColor) {
        add("text", mode.name().toLowerCase(Locale.ROOT) + (dropShadow ? "+shadow" : ""), null, pose.last().pose(),
                x, y, color, light, Font.plain(text));
    }

    @Override
    public void submitNameTag(PoseStack pose, @Nullable Vec3 attachment, int yOffset, Component name,
                              boolean seeThrough, int light, double distanceToCameraSq, CameraRenderState camera) {
        if (attachment == null) return;
        pose.pushPose();
        pose.translate(attachment.x, attachment.y + 0.5, attachment.z);
        pose.rotate(camera.orientation);
        pose.scale(0.025F, -0.025F, 0.025F);
        String text = name.getString();
        // The width is estimated as the character count times a fixed glyph width, where the real
        // font measures each glyph; the tag is centred on that estimate.
        add("name_tag", seeThrough ? "see_through" : "normal", null, pose.last().pose(),
                -text.length() * Font.GLYPH_WIDTH / 2.0F, yOffset, 0xFFFFFFFF, light, text);
        pose.popPose();
    }

    @Override
    public void submitItem(PoseStack pose, Identifier item, int count, int light) {
        add("item", item.toString(), null, pose.last().pose(), 0, 0, 0xFFFFFFFF, light, String.valueOf(count));
    }

    public void submitParticles(QuadParticleRenderState particles) {
        for (QuadParticleRenderState.Quad q : particles.quads()) {
            Vec3 rel = q.pos().subtract(camera);
            add("particle", q.layer().name().toLowerCase(Locale.ROOT), q.sprite().name(),
                    new Matrix4f().translation((float) rel.x, (float) rel.y, (float) rel.z).scale(q.size()), 0, 0,
                    q.colour(), q.light(), q.particle());
        }
    }

    public void submitHud(String kind, float x, float y, int colour, String text) {
        nodes.add(new Node(kind, "gui", null, new Vec3(x, y, 0), new Matrix4f(), colour, 0, text));
    }

    public void setSummary(Map<String, Integer> particleCounts, List<String> sounds, @Nullable String actionBar) {
        this.particleCounts = particleCounts;
        this.sounds = sounds;
        this.actionBar = actionBar;
    }

    public List<Node> nodes() { return nodes; }

    public List<Node> nodes(String kind) { return nodes.stream().filter(n -> n.kind().equals(kind)).toList(); }

    /** Active particles by type id (class name for particles added directly), sorted by key. */
    public Map<String, Integer> particleCounts() { return particleCounts; }

    @Nullable
    public String actionBar() { return actionBar; }

    /** Readable lines: every draw except single particle quads, then particle counts, sounds and the action bar. */
    public List<String> lines() {
        List<String> out = new ArrayList<>();
        out.add(String.format(Locale.ROOT, "camera (%.2f, %.2f, %.2f)", camera.x, camera.y, camera.z));
        for (Node n : nodes) if (!n.kind().equals("particle")) out.add(n.line());
        out.add("particles " + particleCounts);
        sounds.forEach(s -> out.add("sound " + s));
        if (actionBar != null) out.add("action bar '" + actionBar + "'");
        return out;
    }
}
