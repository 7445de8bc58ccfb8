package dev.fentedor.skullgraves.util;

import net.minecraft.server.level.ServerPlayer;

/**
 * A player's whole experience in points, counted from their level and progress the way the game
 * does.
 */
public final class PlayerExperience {

    /** Every level below the current one in full, plus the progress into the current one. */
    public static int total(ServerPlayer player) {
        int points = 0;
        // Sums every full level below the current one, so the loop runs once per level.
        for (int level = 0; level < player.experienceLevel; level++) {
            points += pointsToNextLevel(level);
        }
        // Level 2 with progress 0.5 gives 7 + 9 + round(0.5 × 11) = 16 + 6 = 22.
        return points
                + Math.round(player.experienceProgress * pointsToNextLevel(player.experienceLevel));
    }

    /** Points the game asks for to go from {@code level} to the next one. */
    private static int pointsToNextLevel(int level) {
        // Three bands: 7 plus 2 per level below 15, 37 plus 5 per level from 15, and 112 plus 9
        // per level from 30. For example, level 14 needs 35 and level 15 needs 37.
        if (level >= 30) {
            return 112 + (level - 30) * 9;
        }
        return level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2;
    }

    private PlayerExperience() {
    }
}
