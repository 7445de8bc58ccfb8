// Stand-in for Minecraft 1.21.11 (net.minecraft.client.sounds.SoundManager): no audio; keeps the list of sounds playing.
package net.minecraft.client.sounds;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    /** How long a one-shot sound counts as playing, in ticks. */
    public static final int ONE_SHOT_TICKS = 20;
    private final Map<SoundInstance, Integer> playing = new LinkedHashMap<>();

    public void play(SoundInstance sound) {
        if (sound instanceof TickableSoundInstance t && t.isStopped()) return;
        // A non-looping sound counts as playing for its delay plus 20 ticks, whatever its length,
        // unlike Minecraft, where it lasts until the audio ends.
        playing.put(sound, sound.getDelay() + ONE_SHOT_TICKS);
    }

    public void tick() {
        for (Iterator<Map.Entry<SoundInstance, Integer>> it = playing.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<SoundInstance, Integer> e = it.next();
            SoundInstance sound = e.getKey();
            if (sound instanceof TickableSoundInstance t) {
                if (!t.isStopped()) t.tick();
                if (t.isStopped()) {
                    it.remove();
                    continue;
                }
            }
            if (!sound.isLooping()) {
                e.setValue(e.getValue() - 1);
                if (e.getValue() <= 0) it.remove();
            }
        }
    }

    public void stop() { playing.clear(); }

    /** Sounds playing now, oldest first. */
    public List<SoundInstance> playing() { return List.copyOf(playing.keySet()); }
}
