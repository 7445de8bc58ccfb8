package dev.fentedor.skullgraves;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.Identifier;

/**
 * The mod's runtime settings: static copies of the configured values, refreshed through
 * {@link #applyServer} for the server-authoritative gameplay values and {@link #applyClient}
 * for the purely local presentation values.
 */
public final class SkullgravesConfig {

    /**
     * Static holder only; never instantiated.
     */
    private SkullgravesConfig() {
    }

    // --- server snapshot (refreshed by applyServer) ---------------------------------------

    public static boolean enabled = true;
    public static boolean respectKeepInventory = true;
    /**
     * Read where the drops listener is registered; which priority wins depends on how the loader
     * orders handlers.
     */
    public static DropsPriority dropsEventPriority = DropsPriority.LOWEST;
    /**
     * Already normalised by normaliseDimensions, so lookups must compare against the parsed id's
     * string form.
     */
    public static Set<String> dimensionBlacklist = Set.of();

    public static boolean anyoneCanCollect = false;
    public static boolean opsCanCollect = true;
    public static boolean creativeCanCollect = true;
    public static double maxCollectDistance = 64.0;

    public static boolean breakable = true;
    public static int skullHealth = 30;
    public static int protectionTimer = 0;
    public static int healDelaySeconds = 15;
    public static int healSecondsPerPoint = 2;
    /**
     * Read by overflow handling together with overflowBehavior.
     */
    public static int gravesPerPlayer = 0;
    public static OverflowBehavior overflowBehavior = OverflowBehavior.BREAK_OLDEST;
    public static int despawnTime = 0;

    public static XpMode xpMode = XpMode.FULL_TOTAL;
    /**
     * Flight and stagger lengths are in game ticks, so at 20 ticks per second the default flight
     * lasts one second.
     */
    public static int flightTicks = 20;
    public static int staggerTicks = 2;
    public static double maxArcOffset = 1.5;
    public static int maxXpFlyers = 8;
    public static int maxConcurrentFlyers = 24;

    // --- client copy (refreshed by applyClient) -------------------------------------------

    public static double spinDegreesPerTick = 3.0;
    public static boolean showNameTag = true;
    public static boolean wavyNameTag = true;
    public static double particleDensity = 1.0;
    public static boolean playSounds = true;

    public static boolean showProximityTrail = true;

    /** The distance outside which the proximity trail is dormant. */
    public static double proximityTrailRange = 7.0;

    /** The server-authoritative values. */
    public record Server(
            boolean enabled,
            boolean respectKeepInventory,
            DropsPriority dropsEventPriority,
            List<? extends String> dimensionBlacklist,
            boolean anyoneCanCollect,
            boolean opsCanCollect,
            boolean creativeCanCollect,
            double maxCollectDistance,
            boolean breakable,
            int skullHealth,
            int protectionTimer,
            int healDelaySeconds,
            int healSecondsPerPoint,
            int gravesPerPlayer,
            OverflowBehavior overflowBehavior,
            int despawnTime,
            XpMode xpMode,
            int flightTicks,
            int staggerTicks,
            double maxArcOffset,
            int maxXpFlyers,
            int maxConcurrentFlyers) {
    }

    /** The purely local presentation values. */
    public record Client(
            double spinDegreesPerTick,
            boolean showNameTag,
            boolean wavyNameTag,
            double particleDensity,
            boolean playSounds,
            boolean showProximityTrail,
            double proximityTrailRange) {
    }

    /** Copies server values into the snapshot read at runtime. */
    public static void applyServer(Server values) {
        // Fields are written one at a time, so a reader on another thread during this call can see
        // a mix of old and new values.
        enabled = values.enabled();
        respectKeepInventory = values.respectKeepInventory();
        dropsEventPriority = values.dropsEventPriority();
        // The blacklist is the only value transformed on the way in; every other value is copied
        // as it is.
        dimensionBlacklist = normaliseDimensions(values.dimensionBlacklist());
        anyoneCanCollect = values.anyoneCanCollect();
        opsCanCollect = values.opsCanCollect();
        creativeCanCollect = values.creativeCanCollect();
        maxCollectDistance = values.maxCollectDistance();
        breakable = values.breakable();
        skullHealth = values.skullHealth();
        protectionTimer = values.protectionTimer();
        healDelaySeconds = values.healDelaySeconds();
        healSecondsPerPoint = values.healSecondsPerPoint();
        gravesPerPlayer = values.gravesPerPlayer();
        overflowBehavior = values.overflowBehavior();
        despawnTime = values.despawnTime();
        xpMode = values.xpMode();
        flightTicks = values.flightTicks();
        staggerTicks = values.staggerTicks();
        maxArcOffset = values.maxArcOffset();
        maxXpFlyers = values.maxXpFlyers();
        maxConcurrentFlyers = values.maxConcurrentFlyers();
    }

    /** Copies client values into the snapshot read at runtime. */
    public static void applyClient(Client values) {
        spinDegreesPerTick = values.spinDegreesPerTick();
        showNameTag = values.showNameTag();
        wavyNameTag = values.wavyNameTag();
        particleDensity = values.particleDensity();
        playSounds = values.playSounds();
        showProximityTrail = values.showProximityTrail();
        proximityTrailRange = values.proximityTrailRange();
    }

    /** Whether {@code raw} parses as a dimension id — the blacklist's input validator. */
    public static boolean isValidDimensionId(String raw) {
        // Uses the same parser as normaliseDimensions, so any entry this accepts is kept by the
        // blacklist.
        return Identifier.tryParse(raw) != null;
    }

    /**
     * The blacklist as runtime values: each entry parsed as an id and kept in its normalised
     * form, malformed entries dropped.
     */
    private static Set<String> normaliseDimensions(List<? extends String> configured) {
        // An empty list returns the shared immutable empty set without allocating a new one.
        if (configured.isEmpty()) {
            return Set.of();
        }
        final var ids = new HashSet<String>(configured.size());
        for (var raw : configured) {
            var parsed = Identifier.tryParse(raw);
            if (parsed != null) {
                // The parsed form is stored, so two spellings that parse to the same id collapse
                // into one entry.
                ids.add(parsed.toString());
            }
        }
        // An immutable copy, so later changes to the working set cannot leak into the published
        // snapshot.
        return Set.copyOf(ids);
    }

    /** The overflow policy once a player has more graves than {@link #gravesPerPlayer} allows. */
    public enum OverflowBehavior {
        BREAK_OLDEST,
        MERGE_INTO_NEWEST,
        BLOCK_NEW
    }

    /** What happens to the player's experience on death. */
    public enum XpMode {
        NONE,
        VANILLA_DROP,
        FULL_TOTAL
    }

    /** The priority at which the drops event is handled. */
    public enum DropsPriority {
        LOWEST,
        NORMAL,
        HIGHEST
    }
}
