package dev.fentedor.skullgraves.death;

import dev.fentedor.skullgraves.HostTest;
import dev.fentedor.skullgraves.store.GraveRecord;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

/** Shared loadout and readings for the death tests. */
abstract class DeathHostTest extends HostTest {

    /** The loadout as a grave keeps it ("slot count item"): the vanishing-cursed chestplate of slot 38 is gone. */
    static final List<String> KEPT = List.of("0 1 minecraft:diamond_sword", "4 32 minecraft:stone",
            "20 5 minecraft:apple", "39 1 minecraft:iron_helmet", "40 1 minecraft:shield");

    /** The loadout as the game drops it: every stack but the cursed one, as "count item", sorted. */
    static final List<String> DROPPED = List.of("1 minecraft:diamond_sword", "1 minecraft:iron_helmet",
            "1 minecraft:shield", "32 minecraft:stone", "5 minecraft:apple");

    /** Hotbar, main, armour (one vanishing-cursed) and offhand stacks, 5 levels and 8 points into the sixth. */
    void stock(final String name) {
        // Each give is "item count slot". At level 5 the game's own drop is 5 * 7 = 35 orb points,
        // while the full total is 55 + 8 = 63.
        run("give " + name + " diamond_sword 1 0", "give " + name + " stone 32 4", "give " + name + " apple 5 20",
                "give " + name + " iron_chestplate 1 38 vanishing_curse=1", "give " + name + " iron_helmet 1 39",
                "give " + name + " shield 1 40", "xp " + name + " 5 levels", "xp " + name + " 8 points");
    }

    /** The record's stacks as "slot count item", in slot order. */
    static List<String> contents(final GraveRecord record) {
        // Sorted by slot so the comparison with KEPT does not depend on the order the record keeps
        // its snapshot in.
        return record.snapshot().stream().map(s -> s.entry()).sorted(Comparator.comparingInt(e -> e.slot()))
                .map(e -> e.slot() + " " + line(e.stack())).toList();
    }

    static String line(final ItemStack stack) {
        // For example "32 minecraft:stone".
        return stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    /** Item entities on the ground as "count item", sorted. */
    List<String> groundItems() {
        // String order, not count order: "32 minecraft:stone" sorts before "5 minecraft:apple",
        // which is why DROPPED lists them that way.
        return entities(ItemEntity.class).stream().map(i -> line(i.getItem())).sorted().toList();
    }

    /** The summed value of the orbs on the ground. */
    int orbs() {
        // Orb values are summed rather than orbs counted, so the checks hold however the game
        // splits a total among orbs.
        return entities(ExperienceOrb.class).stream().mapToInt(ExperienceOrb::getValue).sum();
    }
}
