// Stand-in for Minecraft 1.21.11 (net.minecraft.world.entity.player.Inventory): 41 slots (0-8 hotbar, 9-35 main,
// 36-39 armour, 40 offhand) holding stacks by reference.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36, SLOT_OFFHAND = 40;
    public final Player player;
    private final ItemStack[] items = new ItemStack[41];
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() { return items.length; }
    public ItemStack getItem(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY; }
    public void setItem(int slot, ItemStack stack) { items[slot] = stack; }
    public int getSelectedSlot() { return selected; }
    public void setSelectedSlot(int slot) { selected = slot; }
    public ItemStack getSelectedItem() { return items[selected]; }
    public boolean isEmpty() { return Arrays.stream(items).allMatch(ItemStack::isEmpty); }

    /** Takes the stack out of the slot (the very object), leaving the slot empty. */
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        if (slot >= 0 && slot < items.length) items[slot] = ItemStack.EMPTY;
        return stack;
    }

    /**
     * Merges into matching stacks of slots 0-35 below their max, then fills empty main slots with the rest.
     * The given stack shrinks by what was taken; true if anything was.
     */
    public boolean add(ItemStack stack) {
        int before = stack.getCount();
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            ItemStack held = items[i];
            if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack) && held.getCount() < held.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                held.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) {
                ItemStack part = stack.copy();
                part.setCount(Math.min(stack.getCount(), stack.getMaxStackSize()));
                items[i] = part;
                stack.shrink(part.getCount());
            }
        }
        return stack.getCount() < before;
    }

    /** Drops every stack in front of the player and empties the slots. */
    public void dropAll() {
        for (int i = 0; i < items.length; i++) {
            if (!items[i].isEmpty()) player.drop(items[i], true);
            items[i] = ItemStack.EMPTY;
        }
    }

    /** Copies every slot of other (used when a player respawns keeping the inventory). */
    public void replaceWith(Inventory other) {
        for (int i = 0; i < items.length; i++) items[i] = other.items[i];
        selected = other.selected;
    }
}
