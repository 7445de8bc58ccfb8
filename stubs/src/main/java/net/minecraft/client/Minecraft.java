// Stand-in for Minecraft 1.21.11 (net.minecraft.client.Minecraft): the single-player client, ticked and drawn by the host.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;
import javax.annotation.Nullable;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike the game, nothing here opens a window or runs its own loop. The host calls tick() and
 * renderFrame() itself, and each frame becomes a SubmitNodeStorage recording instead of pixels.
 * connect() links to a server player's connection in the same process, and each tick handles its
 * queued packets before its queued tasks.
 */
public class Minecraft {
    /**
     * This size is fixed, whereas the game's GUI size follows the window and the GUI scale
     * setting.
     */
    public static final int GUI_WIDTH = 427, GUI_HEIGHT = 240;
    /** Crosshair picking: reach from the eyes and the widest angle off the look direction. */
    public static final double PICK_RANGE = 4.5, PICK_DEGREES = 25.0;
    /** Entities farther than this from the camera are not drawn. */
    public static final double RENDER_DISTANCE = 64.0;
    private static Minecraft instance;

    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final ParticleEngine particleEngine;
    @Nullable public ClientLevel level;
    @Nullable public LocalPlayer player;
    @Nullable public HitResult hitResult;
    private final ResourceManager resourceManager = new ResourceManager(Minecraft.class.getClassLoader());
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private final Camera camera = new Camera();
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private boolean resourcesLoaded;
    @Nullable private MinecraftServer server;
    @Nullable private ServerGamePacketListenerImpl serverConnection;
    @Nullable private ClientPacketListener connection;
    @Nullable private SubmitNodeStorage lastFrame;

    public Minecraft(Path gameDirectory) {
        this.particleEngine = new ParticleEngine(resourceManager);
        this.entityRenderDispatcher = new EntityRenderDispatcher(camera, itemModelResolver, font);
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public ResourceManager getResourceManager() { return resourceManager; }
    public TextureManager getTextureManager() { return textureManager; }
    public SoundManager getSoundManager() { return soundManager; }
    public ItemModelResolver getItemModelResolver() { return itemModelResolver; }
    @Nullable public MinecraftServer getSingleplayerServer() { return server; }
    /**
     * This always returns false, whereas the game reports true while a single-player world is
     * paused.
     */
    public boolean isPaused() { return false; }

    /** Builds particle providers (with their sprites) and entity renderers from what the client entrypoint registered. */
    public void reloadResources() {
        particleEngine.reload();
        entityRenderDispatcher.reload();
        resourcesLoaded = true;
    }

    /** Runs the task in the next tick, after its packets. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Attaches to the player's connection: the server then sends the login and every tracked entity. */
    public void connect(MinecraftServer server, ServerPlayer player) {
        disconnect();
        if (!resourcesLoaded) reloadResources();
        this.server = server;
        this.connection = new ClientPacketListener(this, player.getGameProfile());
        this.serverConnection = player.connection;
        serverConnection.setSink(connection::enqueue);
    }

    public void disconnect() {
        if (connection == null) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        serverConnection.setSink(null);
        connection = null;
        serverConnection = null;
        server = null;
        setLevel(null, null);
        tasks.clear();
        soundManager.stop();
        gui.clear();
    }

    public void setLevel(@Nullable ClientLevel level, @Nullable LocalPlayer player) {
        // The level left behind unloads with its entities, so nothing keeps following them.
        if (this.level != null && this.level != level) {
            this.level.getEntities().forEach(e -> e.setRemoved(Entity.RemovalReason.UNLOADED_WITH_PLAYER));
        }
        this.level = level;
        this.player = player;
        this.hitResult = null;
        particleEngine.setLevel(level);
    }

    public void tick() {
        if (connection != null) connection.handlePackets();
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        gui.tick();
        if (level != null) level.tickEntities();
        particleEngine.tick();
        soundManager.tick();
        hitResult = pick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** The nearest pickable entity in reach within the pick angle of the look direction, else the block clip. */
    @Nullable
    private HitResult pick() {
        if (level == null || player == null) return null;
        Vec3 eye = player.getEyePosition(), look = player.getLookAngle();
        double minCos = Math.cos(Math.toRadians(PICK_DEGREES)), best = Double.MAX_VALUE;
        HitResult hit = null;
        for (Entity e : level.getEntities()) {
            if (e == player || !e.isPickable()) continue;
            AABB box = e.getBoundingBox();
            Vec3 near = new Vec3(Mth.clamp(eye.x, box.minX, box.maxX), Mth.clamp(eye.y, box.minY, box.maxY),
                    Mth.clamp(eye.z, box.minZ, box.maxZ));
            double dist = eye.distanceTo(near);
            if (dist > PICK_RANGE || dist >= best) continue;
            Vec3 to = box.getCenter().subtract(eye);
            // The game needs the look ray to hit an entity's box; here any entity whose box center
            // lies within PICK_DEGREES of the look direction counts, and blocks in between are
            // never checked.
            if (dist > 0 && to.lengthSqr() > 0 && to.normalize().dot(look) < minCos) continue;
            best = dist;
            hit = new EntityHitResult(e, box.clip(eye, eye.add(look.scale(PICK_RANGE))).orElse(near));
        }
        return hit != null ? hit : level.clip(new ClipContext(eye, eye.add(look.scale(PICK_RANGE)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
    }

    /**
     * Draws one frame into a recording: entities within range through their renderers, the COLLECT_SUBMITS callbacks,
     * particles, then the HUD layers in order. Partial tick 1.0 (the state of the last tick).
     */
    public SubmitNodeStorage renderFrame() {
        float partial = 1.0F;
        if (player != null) camera.setup(player);
        SubmitNodeStorage out = new SubmitNodeStorage(camera.position());
        if (level != null && player != null) {
            LevelRenderState levelState = new LevelRenderState();
            levelState.cameraRenderState.pos = camera.position();
            levelState.cameraRenderState.orientation.set(camera.rotation());
            levelState.worldPartialTicks = partial;
            PoseStack pose = new PoseStack();
            // Entities are cut off at a fixed 64 blocks with no frustum culling, whereas the game
            // culls by the view frustum and by render distance.
            List<Entity> visible = level.getEntities().stream()
                    .filter(e -> e != player && !e.isRemoved() && e.distanceToSqr(camera.position()) < RENDER_DISTANCE * RENDER_DISTANCE)
                    .sorted(Comparator.comparingInt(Entity::getId)).toList();
            for (Entity e : visible) entityRenderDispatcher.submit(e, partial, pose, out, levelState.cameraRenderState);
            LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(new LevelRenderContext(pose, out, levelState));
            QuadParticleRenderState particles = new QuadParticleRenderState();
            particleEngine.extract(particles, camera, partial);
            out.submitParticles(particles);
            GuiGraphics graphics = new GuiGraphics(out, GUI_WIDTH, GUI_HEIGHT);
            for (Identifier id : HudElementRegistry.order()) {
                HudElement element = HudElementRegistry.element(id);
                if (element != null) element.render(graphics, DeltaTracker.ONE);
                else renderVanillaHud(id, graphics);
            }
        }
        Component overlay = gui.getOverlayMessage();
        out.setSummary(particleEngine.countsByType(), soundManager.playing().stream().map(Object::toString).toList(),
                overlay == null ? null : overlay.getString());
        lastFrame = out;
        return out;
    }

    private void renderVanillaHud(Identifier id, GuiGraphics graphics) {
        int cx = GUI_WIDTH / 2, cy = GUI_HEIGHT / 2;
        if (id.equals(VanillaHudElements.CROSSHAIR)) {
            // Two white fills form a 9-pixel cross, whereas the game draws a crosshair sprite.
            graphics.fill(cx - 4, cy, cx + 5, cy + 1, 0xFFFFFFFF);
            graphics.fill(cx, cy - 4, cx + 1, cy + 5, 0xFFFFFFFF);
        } else if (id.equals(VanillaHudElements.OVERLAY_MESSAGE) && gui.getOverlayMessage() != null) {
            graphics.drawCenteredString(font, gui.getOverlayMessage(), cx, GUI_HEIGHT - 68, 0xFFFFFFFF);
        } else if (id.equals(VanillaHudElements.CHAT)) {
            List<Component> chat = gui.chat();
            // Only the ten newest lines are drawn, newest lowest, and none fade, unlike the game's
            // chat, whose lines fade out while it is closed.
            for (int i = 0; i < Math.min(10, chat.size()); i++)
                graphics.drawString(font, chat.get(chat.size() - 1 - i), 2, GUI_HEIGHT - 48 - i * font.lineHeight, 0xFFFFFFFF);
        }
    }

    /** The recording of the last renderFrame(), or null. */
    @Nullable
    public SubmitNodeStorage lastFrame() { return lastFrame; }
}
