/*
 * Moves a player's Curios items into a grave at death and puts them back later. snapshot runs
 * first and records a source string of prefix, slot type, '#' and index for each non-empty curio
 * stack in the snapshot's shared extras map. collect then claims matching stacks from the
 * remaining drops and turns them into grave entries. restore reads the type and index back out of
 * each entry and tries the original slot, then any free slot of that type, then any free slot of
 * another type, using placeIn for every attempt.
 */
package dev.fentedor.skullgraves.death.providers;

import dev.fentedor.skullgraves.death.DeathSnapshot;
import dev.fentedor.skullgraves.death.GraveCollectionContext;
import dev.fentedor.skullgraves.death.GraveContentProvider;
import dev.fentedor.skullgraves.grave.GraveEntry;

import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Provider for Curios slots. Every non-empty stack across every curio slot is drained into the
 * grave; {@link #restore} places stacks back into their original slot, falling back to any free
 * slot of the same type and then to any free slot of another type.
 */
public final class CuriosProvider implements GraveContentProvider {

    private static final Identifier ID =
            Identifier.fromNamespaceAndPath("skullgraves", "curios");
    /**
     * Marks the extras and entries that belong to this provider; collect and restore ignore any
     * source without it.
     */
    private static final String SOURCE_PREFIX = "curios:";
    private static final int PRIORITY = 100;

    @Override
    public Identifier id() {
        return ID;
    }

    @Override
    public int priority() {
        return PRIORITY;
    }

    @Override
    public void snapshot(ServerPlayer player, DeathSnapshot into) {
        Optional<ICuriosItemHandler> handlerOpt = CuriosApi.getCuriosInventory(player);
        if (handlerOpt.isEmpty()) {
            return;
        }
        for (Map.Entry<String, ICurioStacksHandler> slotEntry : handlerOpt.get().getCurios().entrySet()) {
            IDynamicStackHandler stacks = slotEntry.getValue().getStacks();
            for (int i = 0; i < stacks.getSlots(); i++) {
                ItemStack stack = stacks.getStackInSlot(i);
                if (!stack.isEmpty()) {
                    // For example, the second stack of a slot type named ring is recorded as
                    // curios:ring#1.
                    into.extras.put(stack, SOURCE_PREFIX + slotEntry.getKey() + "#" + i);
                }
            }
        }
    }

    @Override
    public void collect(GraveCollectionContext ctx) {
        Map<ItemStack, String> extras = ctx.snapshot().extras;
        if (extras.isEmpty()) {
            return;
        }
        // An explicit iterator lets claimed drops be removed in place, so they are no longer among
        // the remaining drops.
        Iterator<ItemEntity> it = ctx.remainingDrops().iterator();
        while (it.hasNext()) {
            ItemEntity drop = it.next();
            String source = extras.get(drop.getItem());
            if (source != null && source.startsWith(SOURCE_PREFIX)) {
                // For curios:ring#1 the entry is built from curios:ring and index 1; an unreadable
                // index becomes -1.
                ctx.addEntry(new GraveEntry(slotTypeOf(source), indexOf(source), drop.getItem()));
                it.remove();
            }
        }
    }

    @Override
    public boolean restore(ServerPlayer player, GraveEntry entry) {
        String sourceId = entry.sourceId();
        if (sourceId == null || !sourceId.startsWith(SOURCE_PREFIX)) {
            return false;
        }
        ItemStack stack = entry.stack();
        if (stack.isEmpty()) {
            // Nothing left to place; an empty entry counts as restored.
            return true;
        }
        Optional<ICuriosItemHandler> handlerOpt = CuriosApi.getCuriosInventory(player);
        if (handlerOpt.isEmpty()) {
            return false;
        }
        ICuriosItemHandler handler = handlerOpt.get();
        // The stored source normally has no '#' part left, so slotTypeOf returns it whole and
        // cutting the prefix leaves the bare type, e.g. curios:ring becomes ring.
        String slotType = slotTypeOf(sourceId).substring(SOURCE_PREFIX.length());
        int index = entry.slot();

        // An index of -1 or one past the slot count fails here and falls through to the searches
        // below.
        if (placeIn(player, handler, slotType, index, stack)) {
            return true;
        }
        if (placeAnywhereIn(player, handler, slotType, stack)) {
            return true;
        }
        // No free slot of the original type: fall back to any free curio slot of a different type.
        for (String other : handler.getCurios().keySet()) {
            if (other.equals(slotType)) {
                continue;
            }
            // Other types are tried in the handler's map order, each scanned from index 0.
            if (placeAnywhereIn(player, handler, other, stack)) {
                return true;
            }
        }
        return false;
    }

    private static boolean placeIn(ServerPlayer player, ICuriosItemHandler handler, String slotType, int index, ItemStack stack) {
        Optional<ICurioStacksHandler> stacksOpt = handler.getStacksHandler(slotType);
        if (stacksOpt.isEmpty()) {
            return false;
        }
        IDynamicStackHandler stacks = stacksOpt.get().getStacks();
        // Only an in-range, empty slot is used, so an occupied slot is never overwritten.
        if (index < 0 || index >= stacks.getSlots() || !stacks.getStackInSlot(index).isEmpty()) {
            return false;
        }
        SlotContext slotContext = new SlotContext(slotType, player, index, false, true);
        if (!CuriosApi.isStackValid(slotContext, stack)) {
            return false;
        }
        stacks.setStackInSlot(index, stack.copy());
        // The slot gets a copy and the caller's stack is emptied, so the stack is not both placed
        // and still held.
        stack.setCount(0);
        return true;
    }

    private static boolean placeAnywhereIn(ServerPlayer player, ICuriosItemHandler handler, String slotType, ItemStack stack) {
        Optional<ICurioStacksHandler> stacksOpt = handler.getStacksHandler(slotType);
        if (stacksOpt.isEmpty()) {
            return false;
        }
        int slots = stacksOpt.get().getStacks().getSlots();
        // Every index goes through placeIn with the same checks, and the first accepted slot wins.
        for (int i = 0; i < slots; i++) {
            if (placeIn(player, handler, slotType, i, stack)) {
                return true;
            }
        }
        return false;
    }

    private static String slotTypeOf(String sourceId) {
        // Splits at the last '#', so any earlier '#' stays in the type; without a '#' the whole
        // string is the type.
        int hash = sourceId.lastIndexOf('#');
        return hash < 0 ? sourceId : sourceId.substring(0, hash);
    }

    private static int indexOf(String sourceId) {
        int hash = sourceId.lastIndexOf('#');
        if (hash < 0 || hash + 1 >= sourceId.length()) {
            return -1;
        }
        try {
            return Integer.parseInt(sourceId.substring(hash + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
