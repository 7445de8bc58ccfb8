package dev.fentedor.skullgraves.store;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

/**
 * Full-contents audit lines for grave events: the grave's stacks and current experience are
 * written into the log.
 */
public final class GraveLog {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * One line naming the grave (id, owner, position) and every item entry (slot + stack) —
     * resolved and unreadable entries alike.
     *
     * @param action what happened (e.g. "despawn")
     * @param actor  who/what caused it
     */
    public static void contents(String action, String actor, GraveRecord record) {
        StringBuilder items = new StringBuilder();
        for (StoredEntry stored : record.snapshot()) {
            if (!stored.isResolved()) {
                // Entries that could not be decoded are still listed by id so the audit shows they
                // existed.
                items.append("\n    [").append(stored.id()).append("] <unreadable>");
                continue;
            }
            items.append("\n    [").append(stored.id()).append("] slot ")
                    .append(stored.entry().slot()).append("  ")
                    .append(stored.entry().stack().getCount()).append("x ")
                    .append(stored.entry().stack().getItem());
        }
        // Items go on indented lines after the header, one per entry; with no entries the line
        // ends after the xp count.
        LOGGER.info("{} by {}: grave {} (owner {}, {} at {}, {} xp){}",
                action, actor, record.graveId(), ownerLabel(record), record.dimension().identifier(),
                record.position(), record.experience(), items);
    }

    private static String ownerLabel(GraveRecord record) {
        String name = record.ownerName();
        return name != null && !name.isEmpty() ? name : "<none>";
    }

    private GraveLog() {
    }
}
