// Stand-in for Minecraft 1.21.11 (net.minecraft.world.level.storage.DimensionDataStorage): saved data kept in
// <dataDir>/<namespace>/<path>.dat as compressed {data: <codec output>, DataVersion}.
package net.minecraft.world.level.storage;

import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.*;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import org.slf4j.Logger;

public class DimensionDataStorage {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * A fixed number here, where Minecraft writes the running game's data version.
     */
    public static final int DATA_VERSION = 4671;
    private final Path dataDir;
    private final HolderLookup.Provider registries;
    private final Map<SavedDataType<?>, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path dataDir, HolderLookup.Provider registries) {
        this.dataDir = dataDir;
        this.registries = registries;
    }

    private Path file(Identifier id) { return dataDir.resolve(id.getNamespace()).resolve(id.getPath() + ".dat"); }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T extends SavedData> T get(SavedDataType<T> type) {
        SavedData data = cache.get(type);
        if (data == null && !cache.containsKey(type)) {
            data = read(type);
            cache.put(type, data);
        }
        return (T) data;
    }

    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = get(type);
        if (data == null) {
            data = type.constructor().get();
            cache.put(type, data);
        }
        return data;
    }

    @Nullable
    private <T extends SavedData> T read(SavedDataType<T> type) {
        Path file = file(type.id());
        if (!Files.isRegularFile(file)) return null;
        try {
            Tag data = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).get("data");
            return data == null ? null : type.codec().parse(RegistryOps.create(NbtOps.INSTANCE, registries), data)
                    .resultOrPartial(e -> LOGGER.error("Could not read saved data {}: {}", type.id(), e)).orElse(null);
        } catch (IOException e) {
            LOGGER.error("Could not read saved data {}", file, e);
            return null;
        }
    }

    /** Writes every dirty entry and clears its dirty mark. */
    public void saveAndJoin() {
        // Writes run one after another on the calling thread here, where Minecraft schedules them
        // on an IO worker and joins.
        cache.forEach((type, data) -> {
            if (data != null && data.isDirty()) write(type, data);
        });
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void write(SavedDataType<T> type, SavedData data) {
        type.codec().encodeStart(RegistryOps.create(NbtOps.INSTANCE, registries), (T) data)
                .resultOrPartial(e -> LOGGER.error("Could not encode saved data {}: {}", type.id(), e)).ifPresent(tag -> {
                    CompoundTag root = new CompoundTag();
                    root.put("data", tag);
                    root.putInt("DataVersion", DATA_VERSION);
                    try {
                        Path file = file(type.id());
                        Files.createDirectories(file.getParent());
                        NbtIo.writeCompressed(root, file);
                        data.setDirty(false);
                    } catch (IOException e) {
                        LOGGER.error("Could not save data {}", type.id(), e);
                    }
                });
    }
}
