/*
 * Registers a moderator-only /skullgraves command tree with Brigadier and runs each subcommand
 * against the server's GraveStore. The list and near subcommands filter records and hand them to
 * report, which prints a capped list of one-line summaries built by summarise. The single-grave
 * subcommands first resolve their argument through find, which accepts a full UUID or a unique
 * prefix, and then print, teleport, restore, break open or delete that record. Restore, break,
 * delete and purge all call logContents before they hand over or remove anything. Restore and the
 * stored-data branch of break end with retire, which removes a record only once it is empty. Purge
 * only previews its matches until the trailing confirm literal is given.
 */
package dev.fentedor.skullgraves.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import dev.fentedor.skullgraves.collect.GraveDelivery;
import dev.fentedor.skullgraves.grave.SkullGraveEntity;
import dev.fentedor.skullgraves.store.GraveLog;
import dev.fentedor.skullgraves.store.GraveRecord;
import dev.fentedor.skullgraves.store.GraveStore;
import dev.fentedor.skullgraves.store.StoredEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

/**
 * {@code /skullgraves} — inspect, locate, restore and clear graves.
 *
 * <p>Graves are addressed by id, or by the first eight characters of one —
 * which is what {@code info} prints, so a name straight out of the listing is
 * always enough. Tab completion offers the full ids.
 */
public final class SkullgravesCommand {

    private static final int PERMISSION_LEVEL = 2;
    /**
     * Caps how many summary lines report and the purge preview print; the header and return value
     * still use the full count.
     */
    private static final int LIST_LIMIT = 50;

    /** Default radius for {@code near}. */
    private static final double DEFAULT_NEAR_RADIUS = 32.0;

    /** A grave counts as loaded if it was last seen fewer than this many ticks ago. */
    private static final long STALE_AFTER_TICKS = 200L;

    /**
     * Suggests the full UUID string of every stored record, read again from the store on each
     * completion request, so new or removed graves show up at once.
     */
    private static final SuggestionProvider<CommandSourceStack> GRAVE_IDS = (ctx, builder) ->
        SharedSuggestionProvider.suggest(
            GraveStore.get(ctx.getSource().getServer()).all().stream()
                .map(record -> record.graveId().toString()),
            builder);

    /**
     * Suggests owner names for list and purge: distinct, with empty names left out, in the order
     * the store yields them.
     */
    private static final SuggestionProvider<CommandSourceStack> OWNERS = (ctx, builder) ->
        SharedSuggestionProvider.suggest(
            GraveStore.get(ctx.getSource().getServer()).all().stream()
                .map(GraveRecord::ownerName)
                .filter(name -> !name.isEmpty())
                .distinct(),
            builder);

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires check hides the whole tree from sources below moderator permission. The
        // near radius is bounded to 1..512 and defaults to 32. Restore takes an optional player.
        // Purge needs both owner and olderThan, and only the extra confirm literal makes it delete
        // anything.
        dispatcher.register(Commands.literal("skullgraves")
            .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_MODERATOR))
            .then(Commands.literal("list")
                .executes(ctx -> list(ctx.getSource(), null))
                .then(Commands.argument("owner", StringArgumentType.word())
                    .suggests(OWNERS)
                    .executes(ctx -> list(ctx.getSource(),
                        StringArgumentType.getString(ctx, "owner")))))
            .then(Commands.literal("near")
                .executes(ctx -> near(ctx.getSource(), DEFAULT_NEAR_RADIUS))
                .then(Commands.argument("radius", IntegerArgumentType.integer(1, 512))
                    .executes(ctx -> near(ctx.getSource(),
                        IntegerArgumentType.getInteger(ctx, "radius")))))
            .then(Commands.literal("info")
                .then(graveArgument()
                    .executes(ctx -> info(ctx.getSource(), graveOf(ctx)))))
            .then(Commands.literal("tp")
                .then(graveArgument()
                    .executes(ctx -> teleport(ctx.getSource(), graveOf(ctx)))))
            .then(Commands.literal("restore")
                .then(graveArgument()
                    .executes(ctx -> restore(ctx.getSource(), graveOf(ctx), null))
                    .then(Commands.argument("player", EntityArgument.player())
                        .executes(ctx -> restore(ctx.getSource(), graveOf(ctx),
                            EntityArgument.getPlayer(ctx, "player"))))))
            .then(Commands.literal("break")
                .then(graveArgument()
                    .executes(ctx -> breakOpen(ctx.getSource(), graveOf(ctx)))))
            .then(Commands.literal("delete")
                .then(graveArgument()
                    .executes(ctx -> delete(ctx.getSource(), graveOf(ctx)))))
            .then(Commands.literal("purge")
                .then(Commands.argument("owner", StringArgumentType.word())
                    .suggests(OWNERS)
                    .then(Commands.argument("olderThan", StringArgumentType.word())
                        .executes(ctx -> purge(ctx.getSource(),
                            StringArgumentType.getString(ctx, "owner"),
                            StringArgumentType.getString(ctx, "olderThan"), false))
                        .then(Commands.literal("confirm")
                            .executes(ctx -> purge(ctx.getSource(),
                                StringArgumentType.getString(ctx, "owner"),
                                StringArgumentType.getString(ctx, "olderThan"), true)))))));
    }

    /**
     * Builds a fresh argument builder on each call, because Brigadier builders are mutated by then
     * and executes and each subcommand attaches its own executor.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> graveArgument() {
        return Commands.argument("grave", StringArgumentType.word())
            .suggests(GRAVE_IDS);
    }

    /**
     * Returns the raw typed text; find turns it into a record later.
     */
    private static String graveOf(CommandContext<CommandSourceStack> ctx) {
        return StringArgumentType.getString(ctx, "grave");
    }

    // -- listing ------------------------------------------------------------

    private static int list(CommandSourceStack source, @Nullable String owner) {
        GraveStore store = GraveStore.get(source.getServer());
        // With no owner, lists a copy of every record. Otherwise it matches stored owner names
        // case-insensitively, so "steve" finds "Steve". Records with an empty owner name never
        // match a given owner.
        List<GraveRecord> records = owner == null
            ? new ArrayList<>(store.all())
            : store.all().stream()
                .filter(r -> r.ownerName().equalsIgnoreCase(owner))
                .toList();
        return report(source, records, owner == null ? "graves" : "graves owned by " + owner);
    }

    private static int near(CommandSourceStack source, double radius) {
        GraveStore store = GraveStore.get(source.getServer());
        Vec3 origin = source.getPosition();
        ServerLevel level = source.getLevel();
        // Only records in the source's own dimension are considered. Squared distances are
        // compared, so no square root is needed: radius 32 gives a threshold of 1024. Results are
        // sorted nearest first.
        List<GraveRecord> records = store.inDimension(level.dimension()).stream()
            .filter(record -> record.position().distanceToSqr(origin) <= radius * radius)
            .sorted((a, b) -> Double.compare(
                a.position().distanceToSqr(origin), b.position().distanceToSqr(origin)))
            .toList();
        // The radius is always a whole number (an integer argument or 32.0), so the cast drops
        // nothing.
        return report(source, records, "graves within " + (int) radius + " blocks");
    }

    private static int report(CommandSourceStack source, Collection<GraveRecord> records,
                              String what) {
        // An empty result prints a gray notice and returns 0, which Brigadier takes as the
        // command's result.
        if (records.isEmpty()) {
            source.sendSuccess(() -> Component.literal("No " + what + ".")
                .withStyle(ChatFormatting.GRAY), false);
            return 0;
        }

        // Overworld game time is read once, so every line is judged against the same tick when
        // summarise decides between loaded and unloaded.
        long now = source.getServer().overworld().getGameTime();
        source.sendSuccess(() -> Component.literal(records.size() + " " + what + ":")
            .withStyle(ChatFormatting.GOLD), false);

        int shown = 0;
        for (GraveRecord record : records) {
            // The post-increment makes the check fail on the 51st record, when shown is already
            // 50. So 50 lines are printed, then a remainder line: 73 records give 50 summaries and
            // "... and 23 more".
            if (shown++ >= LIST_LIMIT) {
                int remaining = records.size() - LIST_LIMIT;
                source.sendSuccess(() -> Component.literal("... and " + remaining + " more")
                    .withStyle(ChatFormatting.GRAY), false);
                break;
            }
            source.sendSuccess(() -> summarise(record, now), false);
        }
        // Returns the full match count even when the printed list was cut short.
        return records.size();
    }

    private static Component summarise(GraveRecord record, long now) {
        Vec3 pos = record.position();
        // A grave is labelled loaded if it was seen fewer than 200 ticks ago. With now 5000, a
        // lastSeen of 4850 (150 ticks) is loaded and 4800 (200 ticks) is unloaded. This is only a
        // label; no chunk is checked.
        boolean live = now - record.lastSeenGameTime() < STALE_AFTER_TICKS;
        // Coordinates are rounded with Math.round, so 12.5 shows as 13 and -3.5 as -3.
        return Component.literal(shortId(record.graveId()))
            .withStyle(ChatFormatting.YELLOW)
            .append(Component.literal("  " + ownerLabel(record))
                .withStyle(ChatFormatting.WHITE))
            .append(Component.literal(String.format("  %s %d %d %d",
                    record.dimension().identifier(),
                    Math.round(pos.x), Math.round(pos.y), Math.round(pos.z)))
                .withStyle(ChatFormatting.GRAY))
            .append(Component.literal("  " + record.itemCount() + " items, "
                    + record.experience() + " xp")
                .withStyle(ChatFormatting.AQUA))
            .append(Component.literal("  " + describeAge(record.ageMillis()) + " old")
                .withStyle(ChatFormatting.DARK_AQUA))
            .append(live
                ? Component.literal("  [loaded]").withStyle(ChatFormatting.DARK_GREEN)
                : Component.literal("  [unloaded]").withStyle(ChatFormatting.DARK_GRAY));
    }

    // -- single grave -------------------------------------------------------

    private static int info(CommandSourceStack source, String query) {
        GraveStore store = GraveStore.get(source.getServer());
        // find has already sent the failure message, so a null result just returns 0.
        GraveRecord record = find(source, store, query);
        if (record == null) return 0;

        long now = source.getServer().overworld().getGameTime();
        source.sendSuccess(() -> summarise(record, now), false);
        source.sendSuccess(() -> Component.literal("  id " + record.graveId())
            .withStyle(ChatFormatting.DARK_GRAY), false);

        // Each resolved entry prints its stored id, slot, count and item name. Unresolved entries
        // are skipped here and only counted below.
        for (StoredEntry stored : record.snapshot()) {
            if (!stored.isResolved()) continue;
            source.sendSuccess(() -> Component.literal(String.format("  [%d] slot %d  %dx ",
                    stored.id(), stored.entry().slot(), stored.entry().stack().getCount()))
                .withStyle(ChatFormatting.GRAY)
                .append(stored.entry().stack().getHoverName()), false);
        }

        // Unreadable entries are flagged rather than hidden.
        int unreadable = record.unreadableCount();
        if (unreadable > 0) {
            // Picks the singular "entry" for exactly one and "entries" otherwise.
            source.sendSuccess(() -> Component.literal("  " + unreadable + " entr"
                    + (unreadable == 1 ? "y" : "ies") + " unreadable (missing mod?) — kept as-is, not lost")
                .withStyle(ChatFormatting.RED), false);
        }
        return 1;
    }

    private static int teleport(CommandSourceStack source, String query) {
        GraveStore store = GraveStore.get(source.getServer());
        GraveRecord record = find(source, store, query);
        if (record == null) return 0;

        // Checked after the lookup, so a console caller still gets lookup errors first.
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("Only a player can teleport."));
            return 0;
        }
        // getLevel returns null when the grave's dimension is not present on the server, which is
        // reported instead of teleporting.
        ServerLevel level = source.getServer().getLevel(record.dimension());
        if (level == null) {
            source.sendFailure(Component.literal("That grave's dimension ("
                + record.dimension().identifier() + ") is not loaded."));
            return 0;
        }

        // The player lands half a block above the stored position and keeps their current yaw and
        // pitch.
        Vec3 pos = record.position();
        // Relative flags empty: this is an absolute position, not a delta.
        player.teleportTo(level, pos.x, pos.y + 0.5, pos.z,
            Set.of(), player.getYRot(), player.getXRot(), false);
        source.sendSuccess(() -> Component.literal("Teleported to grave "
            + shortId(record.graveId())).withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * Restores a grave by id rather than by standing on it.
     *
     * <p>The owner gets their things back; a named player gets them instead.
     * Granting to someone else works whether or not the owner is online, and
     * the recipient does not have to be anywhere near the grave.
     */
    private static int restore(CommandSourceStack source, String query,
                               @Nullable ServerPlayer explicitTarget) {
        GraveStore store = GraveStore.get(source.getServer());
        GraveRecord record = find(source, store, query);
        if (record == null) return 0;

        // A named player always wins. Without one, the owner must have an id and be online, or
        // restore fails before anything is logged or moved.
        ServerPlayer target = explicitTarget;
        if (target == null) {
            if (record.ownerId() == null) {
                source.sendFailure(Component.literal(
                    "That grave has no owner. Name a player to restore it to."));
                return 0;
            }
            target = source.getServer().getPlayerList().getPlayer(record.ownerId());
            if (target == null) {
                source.sendFailure(Component.literal(ownerLabel(record)
                    + " is offline. Name an online player to restore this grave to instead."));
                return 0;
            }
        }

        // Write before erasing: if this crashes halfway, the log still holds
        // what was not given.
        logContents("restore", source, record);

        // Counts every resolved entry handled, whether it went into the inventory or onto the
        // ground. Unresolved entries are skipped and stay in the record.
        int delivered = 0;
        // The drop point is taken once, before the loop, so every leftover lands at the same spot.
        Vec3 at = target.position();

        for (StoredEntry stored : record.snapshot()) {
            if (!stored.isResolved()) continue;
            // Offers the inventory first; whatever does not fit is dropped at the player's feet.
            if (!GraveDelivery.toPlayer(target, record, stored, stored.entry().slot())) {
                // After a failed delivery the entry is read again by id, so only what is still in
                // the record is dropped. Null means nothing of it is left.
                StoredEntry remaining = record.entry(stored.id());
                if (remaining != null) {
                    GraveDelivery.toGround(target.level(), record, remaining, at, Vec3.ZERO);
                }
            }
            delivered++;
        }
        // Asks for all stored experience; the amount actually taken is what gets awarded and
        // reported.
        int xp = record.takeExperience(record.experience());
        if (xp > 0) {
            target.giveExperiencePoints(xp);
        }

        // target and delivered are reassigned above, so effectively final copies are made for the
        // message lambda to capture.
        ServerPlayer recipient = target;
        int count = delivered;
        source.sendSuccess(() -> Component.literal("Restored " + count + " item(s) and "
            + xp + " xp to " + recipient.getGameProfile().name())
            .withStyle(ChatFormatting.GREEN), true);
        // retire removes the record and its entity only when isFullyEmpty says so. Otherwise both
        // stay for later handling, and the count of handled entries is still returned.
        retire(source.getServer(), store, record);
        return count;
    }

    /**
     * Breaks a grave open, dropping its contents on the ground.
     *
     * <p>Uses the live entity if there is one; otherwise drops the stored
     * contents and experience itself.
     */
    private static int breakOpen(CommandSourceStack source, String query) {
        GraveStore store = GraveStore.get(source.getServer());
        GraveRecord record = find(source, store, query);
        if (record == null) return 0;

        ServerLevel level = source.getServer().getLevel(record.dimension());
        if (level == null) {
            source.sendFailure(Component.literal("That grave's dimension is not loaded."));
            return 0;
        }

        // Log before anything can fail: if dropping items below throws, there is
        // still a full record of what was in the grave rather than nothing at all.
        logContents("break", source, record);

        // Load the chunk and prefer a live entity; fall back to dropping the
        // grave's own data when there is none.
        ChunkPos chunk = record.chunk();
        // Loading the grave's chunk first gives getEntity a chance to find the entity of a grave
        // that was not loaded.
        level.getChunk(chunk.x(), chunk.z());
        Entity entity = level.getEntity(record.graveId());

        if (entity instanceof SkullGraveEntity grave) {
            // A live entity does its own dropping and cleanup, so retire is not called on this
            // branch.
            grave.breakOpen();
        } else {
            // Drops go to the record's position raised by the entity's hover height. Unlike
            // restore, this loop has no isResolved check: every snapshot entry is passed to
            // toGround.
            Vec3 pos = record.position().add(0, SkullGraveEntity.HOVER_BASE, 0);
            for (StoredEntry stored : record.snapshot()) {
                GraveDelivery.toGround(level, record, stored, pos, Vec3.ZERO);
            }
            int xp = record.takeExperience(record.experience());
            if (xp > 0) {
                ExperienceOrb.award(level, pos, xp);
            }
            retire(source.getServer(), store, record);
        }

        source.sendSuccess(() -> Component.literal("Broke open grave "
            + shortId(record.graveId())).withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int delete(CommandSourceStack source, String query) {
        GraveStore store = GraveStore.get(source.getServer());
        GraveRecord record = find(source, store, query);
        if (record == null) return 0;

        // Destructive and unrecoverable. Says exactly what is being thrown
        // away, and writes it to the log.
        logContents("delete", source, record);
        // The item count is read before the record is removed from the store, so the message can
        // still report it.
        int lost = record.itemCount();
        store.remove(record.graveId());

        source.sendSuccess(() -> Component.literal("Deleted grave "
            + shortId(record.graveId()) + " and its " + lost
            + " item(s). Contents were written to the server log.")
            .withStyle(ChatFormatting.YELLOW), true);
        return 1;
    }

    // -- bulk ---------------------------------------------------------------

    private static int purge(CommandSourceStack source, String owner, String olderThan,
                             boolean confirmed) {
        // parseDuration returns -1 for text it cannot read. "0d" is valid, and gives a cutoff of 0
        // that matches graves of any age.
        long cutoffMillis = parseDuration(olderThan);
        if (cutoffMillis < 0) {
            source.sendFailure(Component.literal("Could not read '" + olderThan
                + "'. Use a duration like 7d, 12h, 30m or 45s."));
            return 0;
        }

        GraveStore store = GraveStore.get(source.getServer());
        // The owner word "all", in any case, matches every record regardless of owner.
        boolean everyone = owner.equalsIgnoreCase("all");
        // A grave is included when its age is at least the cutoff. With "7d" the cutoff is
        // 604,800,000 ms, so a grave exactly seven days old is purged.
        List<GraveRecord> doomed = store.all().stream()
            .filter(candidate -> everyone || candidate.ownerName().equalsIgnoreCase(owner))
            .filter(candidate -> candidate.ageMillis() >= cutoffMillis)
            .toList();

        if (doomed.isEmpty()) {
            source.sendSuccess(() -> Component.literal("Nothing matches.")
                .withStyle(ChatFormatting.GRAY), false);
            return 0;
        }

        // The totals are computed once and used by both the preview and the final message.
        int items = doomed.stream().mapToInt(GraveRecord::itemCount).sum();
        int unreadable = doomed.stream().mapToInt(GraveRecord::unreadableCount).sum();

        // Without confirm, nothing changes. It prints a header, at most 50 summaries (with no
        // remainder line) and a warning about unreadable entries, then returns how many would go.
        if (!confirmed) {
            source.sendSuccess(() -> Component.literal("Would delete " + doomed.size()
                + " grave(s) holding " + items + " item(s), older than " + olderThan + ".")
                .withStyle(ChatFormatting.GOLD), false);
            long now = source.getServer().overworld().getGameTime();
            doomed.stream().limit(LIST_LIMIT).forEach(candidate ->
                source.sendSuccess(() -> summarise(candidate, now), false));
            if (unreadable > 0) {
                source.sendSuccess(() -> Component.literal(unreadable + " unreadable entr"
                        + (unreadable == 1 ? "y" : "ies")
                        + " would go too — those are items from a missing mod that would come back"
                        + " if it were reinstalled.")
                    .withStyle(ChatFormatting.RED), false);
            }
            source.sendSuccess(() -> Component.literal(
                    "Nothing has been deleted. Add 'confirm' to go ahead.")
                .withStyle(ChatFormatting.YELLOW), false);
            return doomed.size();
        }

        // Each grave is logged just before its own removal, so the log holds everything that was
        // actually removed.
        for (GraveRecord record : doomed) {
            // Log each grave before it is removed.
            logContents("purge", source, record);
            store.remove(record.graveId());
        }
        source.sendSuccess(() -> Component.literal("Purged " + doomed.size()
            + " grave(s) holding " + items + " item(s). Contents were written to the server log.")
            .withStyle(ChatFormatting.RED), true);
        return doomed.size();
    }

    // -- plumbing -----------------------------------------------------------

    /** Drops a record whose contents have all been handed over, live entity and all. */
    private static void retire(MinecraftServer server, GraveStore store, GraveRecord record) {
        // Returns early and leaves the record and entity alone while anything remains. Otherwise
        // the record goes first, then the entity is discarded if its dimension is loaded and the
        // entity is found by the grave's id.
        if (!record.isFullyEmpty()) return;
        store.remove(record.graveId());
        ServerLevel level = server.getLevel(record.dimension());
        if (level != null && level.getEntity(record.graveId()) instanceof SkullGraveEntity grave) {
            grave.discard();
        }
    }

    /**
     * What was in a grave, written to the log before it changes.
     *
     * <p>Used where items are about to be handed over or destroyed: restore,
     * break, delete and purge.
     */
    private static void logContents(String action, CommandSourceStack source, GraveRecord record) {
        // The source's text name is recorded as the actor next to the action word and the record.
        GraveLog.contents(action, source.getTextName(), record);
    }

    /**
     * Parses {@code 7d}, {@code 12h}, {@code 30m} or {@code 45s} into
     * milliseconds. Returns {@code -1} for anything it does not understand.
     */
    private static long parseDuration(String raw) {
        // The text is trimmed and lowercased, so " 7D " reads as 7 days.
        String text = raw.trim().toLowerCase(Locale.ROOT);
        // At least one digit plus a unit letter is needed, so "d" alone or an empty string is
        // rejected.
        if (text.length() < 2) return -1;
        char unit = text.charAt(text.length() - 1);
        long amount;
        try {
            // "12h" splits into the amount 12 and unit 'h', giving 43,200,000 ms. Long.parseLong
            // also accepts a leading plus sign, so "+5m" reads as 5 minutes.
            amount = Long.parseLong(text.substring(0, text.length() - 1));
        } catch (NumberFormatException ignored) {
            return -1;
        }
        // Negative amounts such as "-5m" parse as numbers, so they are rejected here.
        if (amount < 0) return -1;
        // TimeUnit conversions saturate at Long.MAX_VALUE instead of wrapping, so a huge day count
        // gives a cutoff no grave reaches. An unknown unit letter such as 'w' returns -1.
        return switch (unit) {
            case 'd' -> TimeUnit.DAYS.toMillis(amount);
            case 'h' -> TimeUnit.HOURS.toMillis(amount);
            case 'm' -> TimeUnit.MINUTES.toMillis(amount);
            case 's' -> TimeUnit.SECONDS.toMillis(amount);
            default -> -1;
        };
    }

    /**
     * Reports the largest whole unit and truncates. For example, 90,000,000 ms (25 hours) shows as
     * "1d", 5,400,000 ms shows as "1h", and anything under a second shows as "0s".
     */
    private static String describeAge(long millis) {
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        if (days > 0) return days + "d";
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        if (hours > 0) return hours + "h";
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        if (minutes > 0) return minutes + "m";
        return TimeUnit.MILLISECONDS.toSeconds(millis) + "s";
    }

    /**
     * Resolves a full uuid, or a unique prefix of one.
     *
     * <p>A uuid is thirty-six characters to retype; the prefix {@code info}
     * prints is eight. Suggestions already offer the full form.
     */
    @Nullable
    private static GraveRecord find(CommandSourceStack source, GraveStore store, String query) {
        // UUID.fromString throws IllegalArgumentException on text that is not a UUID. A
        // well-formed UUID with no record falls through to the prefix search below.
        try {
            GraveRecord exact = store.get(UUID.fromString(query));
            if (exact != null) return exact;
        } catch (IllegalArgumentException ignored) {
            // not a uuid; treat as a prefix
        }
        // The query is lowercased because UUID.toString yields lowercase hex. Stopping at two
        // matches is enough to tell a unique prefix from an ambiguous one without scanning
        // further.
        List<GraveRecord> matches = store.all().stream()
            .filter(record -> record.graveId().toString().startsWith(query.toLowerCase(Locale.ROOT)))
            .limit(2)
            .toList();
        if (matches.isEmpty()) {
            source.sendFailure(Component.literal("No grave matches '" + query + "'."));
            return null;
        }
        if (matches.size() > 1) {
            source.sendFailure(Component.literal("'" + query
                + "' matches more than one grave. Use more of the id."));
            return null;
        }
        // Exactly one match: the prefix identifies a single grave.
        return matches.get(0);
    }

    /**
     * The first eight characters are the UUID's first hex group, the same short form that
     * summarise and the messages print.
     */
    private static String shortId(UUID id) {
        return id.toString().substring(0, 8);
    }

    /**
     * Prefers the stored owner name. Without one, it uses the short owner id, and "(unowned)" when
     * there is no owner id either.
     */
    private static String ownerLabel(GraveRecord record) {
        if (!record.ownerName().isEmpty()) return record.ownerName();
        return record.ownerId() == null ? "(unowned)" : shortId(record.ownerId());
    }

    /**
     * The private constructor keeps this holder of static command code from being instantiated.
     */
    private SkullgravesCommand() {
    }
}
