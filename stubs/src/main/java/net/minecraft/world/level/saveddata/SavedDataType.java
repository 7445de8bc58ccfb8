// Stand-in for Minecraft 1.21.11 (net.minecraft.world.level.saveddata.SavedDataType): id, factory and codec of saved data
// (the data-fix type is unused here: saved data is read as written).
package net.minecraft.world.level.saveddata;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.resources.Identifier;

public record SavedDataType<T extends SavedData>(Identifier id, Supplier<T> constructor, Codec<T> codec, @Nullable Object dataFixType) {}
