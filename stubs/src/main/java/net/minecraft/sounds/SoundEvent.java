// Stand-in for Minecraft 1.21.11 (net.minecraft.sounds.SoundEvent), written from the mod's calls.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
    public static SoundEvent createVariableRangeEvent(Identifier location) { return new SoundEvent(location); }

    /**
     * Prints only the identifier, not the record's default form.
     */
    @Override public String toString() { return location.toString(); }
}
