// Stand-in for Minecraft 1.21.11 (net.minecraft.world.item.ItemStack): item, count and one component, the enchantments.
package net.minecraft.world.item;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.enchantment.Enchantment;

/** Identity matters (no equals): the mod keys maps by stack instances and mutates counts in place. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    private static final String ENCHANTMENTS = "minecraft:enchantments";
    private static final Codec<Map<Identifier, Integer>> ENCHANTMENTS_CODEC = Codec.unboundedMap(Identifier.CODEC, Codec.INT);
    /** {id, count, components: {"minecraft:enchantments": {id: level}}}; refuses empty stacks and unknown ids. */
    public static final Codec<ItemStack> CODEC = Codec.of(ItemStack::encode, ItemStack::decode);
    /** VAR_INT count (0 = empty), then id, enchantment count and (id, level) pairs. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of((buf, s) -> {
        buf.writeVarInt(s.getCount());
        if (s.isEmpty()) return;
        // Writes the item as identifier text in this stub. Minecraft writes the registry's numeric
        // id followed by a full component patch.
        buf.writeIdentifier(BuiltInRegistries.ITEM.getKey(s.item));
        buf.writeVarInt(s.enchantments.size());
        s.enchantments.forEach((e, level) -> buf.writeIdentifier(e.id()).writeVarInt(level));
    }, buf -> {
        int count = buf.readVarInt();
        if (count <= 0) return EMPTY;
        ItemStack s = new ItemStack(lookup(BuiltInRegistries.ITEM.getValue(buf.readIdentifier())), count);
        for (int n = buf.readVarInt(); n > 0; n--) s.enchant(lookup(BuiltInRegistries.ENCHANTMENT.getValue(buf.readIdentifier())), buf.readVarInt());
        return s;
    });

    private final Item item;
    private int count;
    private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    private static <T> T lookup(T value) {
        if (value == null) throw new IllegalStateException("Unknown id in item stack data");
        return value;
    }

    private static DataResult<Object> encode(DynamicOps<Object> o, ItemStack s) {
        if (s.isEmpty()) return DataResult.error(() -> "Empty item stack cannot be encoded");
        DataResult<Object> r = o.mergeToMap(o.emptyMap(), o.createString("id"), o.createString(s.item.toString()))
                .flatMap(m -> o.mergeToMap(m, o.createString("count"), o.createInt(s.count)));
        if (s.enchantments.isEmpty()) return r;
        Map<Identifier, Integer> levels = new LinkedHashMap<>();
        s.enchantments.forEach((e, level) -> levels.put(e.id(), level));
        return r.flatMap(m -> ENCHANTMENTS_CODEC.encodeStart(o, levels)
                .flatMap(e -> o.mergeToMap(o.emptyMap(), o.createString(ENCHANTMENTS), e))
                .flatMap(c -> o.mergeToMap(m, o.createString("components"), c)));
    }

    private static Optional<Object> field(DynamicOps<Object> o, Object map, String key) {
        return o.getMapValues(map).result().flatMap(entries -> entries
                .filter(p -> o.getStringValue(p.getFirst()).result().filter(key::equals).isPresent()).map(Pair::getSecond).findFirst());
    }

    private static DataResult<ItemStack> decode(DynamicOps<Object> o, Object t) {
        Optional<String> text = field(o, t, "id").flatMap(id -> o.getStringValue(id).result());
        Item item = BuiltInRegistries.ITEM.getValue(text.map(Identifier::tryParse).orElse(null));
        if (item == null || item == Items.AIR) return DataResult.error(() -> "Unknown item id: " + text.orElse("(none)"));
        ItemStack s = new ItemStack(item, field(o, t, "count").flatMap(c -> o.getNumberValue(c).result()).map(Number::intValue).orElse(1));
        Optional<Object> levels = field(o, t, "components").flatMap(c -> field(o, c, ENCHANTMENTS));
        if (levels.isEmpty()) return DataResult.success(s);
        return ENCHANTMENTS_CODEC.parse(o, levels.get()).flatMap(m -> {
            for (Map.Entry<Identifier, Integer> e : m.entrySet()) {
                Enchantment ench = BuiltInRegistries.ENCHANTMENT.getValue(e.getKey());
                if (ench == null) return DataResult.error(() -> "Unknown enchantment: " + e.getKey());
                s.enchant(ench, e.getValue());
            }
            return DataResult.success(s);
        });
    }

    public boolean isEmpty() { return this == EMPTY || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item other) { return getItem() == other; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void grow(int n) { count += n; }
    public void shrink(int n) { count -= n; }
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }
    public Component getHoverName() { return getItem().getName(); }

    public ItemStack copy() { return copyWithCount(getCount()); }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, n);
        c.enchantments.putAll(enchantments);
        return c;
    }

    /** Stand-in view of the enchantments component (enchantment to level, in insertion order). */
    public Map<Enchantment, Integer> getEnchantments() { return Collections.unmodifiableMap(enchantments); }
    /**
     * Replaces any level already set in this stub. Minecraft's enchant keeps the higher of the old
     * and new levels.
     */
    public void enchant(Enchantment enchantment, int level) { enchantments.put(enchantment, level); }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return isSameItem(a, b) && (a.isEmpty() || a.enchantments.equals(b.enchantments));
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
