// Stand-in for Minecraft 1.21.11 (net.minecraft.network.syncher.SynchedEntityData): an entity's synced values with dirty
// tracking; ids are numbered per class, continuing after the superclass's.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();
    private final DataItem<?>[] items;
    private boolean dirty;

    private SynchedEntityData(DataItem<?>[] items) { this.items = items; }

    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        // Unlike Minecraft, ids past 254 are not rejected here.
        int last = -1;
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            if (LAST_ID.containsKey(c)) {
                last = LAST_ID.get(c);
                break;
            }
        }
        LAST_ID.put(owner, last + 1);
        return new EntityDataAccessor<>(last + 1, serializer);
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> accessor) {
        DataItem<?> item = accessor.id() < items.length ? items[accessor.id()] : null;
        if (item == null) throw new IllegalArgumentException("Data value id " + accessor.id() + " was not defined");
        return (DataItem<T>) item;
    }

    public <T> T get(EntityDataAccessor<T> accessor) { return item(accessor).value; }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        DataItem<T> item = item(accessor);
        // Unlike Minecraft, a change does not call the entity's onSyncedDataUpdated.
        if (!Objects.equals(item.value, value)) {
            item.value = value;
            item.dirty = true;
            dirty = true;
        }
    }

    /** The values changed since the last call (copied), or null when none; clears the dirty marks. */
    @Nullable
    public List<DataValue<?>> packDirty() {
        if (!dirty) return null;
        List<DataValue<?>> out = new ArrayList<>();
        for (DataItem<?> item : items) {
            if (item != null && item.dirty) {
                item.dirty = false;
                out.add(item.pack());
            }
        }
        dirty = false;
        return out;
    }

    /** Stand-in: every value (copied), as sent with a newly tracked entity. */
    public List<DataValue<?>> packAll() {
        // Minecraft sends a newly tracked entity only the values that differ from their defaults.
        List<DataValue<?>> out = new ArrayList<>();
        for (DataItem<?> item : items) if (item != null) out.add(item.pack());
        return out;
    }

    /** Client side: takes the values received from the server. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void assignValues(List<DataValue<?>> values) {
        for (DataValue<?> v : values) {
            DataItem item = v.id() < items.length ? items[v.id()] : null;
            // No serializer-type check is made and no onSyncedDataUpdated callback runs; Minecraft
            // does both.
            if (item != null) item.value = ((EntityDataSerializer) v.serializer()).copy(v.value());
        }
    }

    private static final class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;
        boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }

        DataValue<T> pack() { return new DataValue<>(accessor.id(), accessor.serializer(), accessor.serializer().copy(value)); }
    }

    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {}

    public static class Builder {
        private final List<DataItem<?>> items = new ArrayList<>();

        public Builder(Entity entity) {}

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            while (items.size() <= accessor.id()) items.add(null);
            if (items.get(accessor.id()) != null) throw new IllegalArgumentException("Duplicate data value id " + accessor.id());
            items.set(accessor.id(), new DataItem<>(accessor, value));
            return this;
        }

        /**
         * Ids left undefined stay null here, while Minecraft's build throws for them.
         */
        public SynchedEntityData build() { return new SynchedEntityData(items.toArray(new DataItem<?>[0])); }
    }
}
