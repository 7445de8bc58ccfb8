package dev.fentedor.skullgraves.collect;

/** Whether a flight carries an item stack or an amount of experience. */
public enum FlightKind {
    ITEM, XP;

    private static final FlightKind[] VALUES = values();

    public static FlightKind byId(int id) {
        // floorMod maps any wire value onto a valid kind, so a bad ordinal cannot throw.
        return VALUES[Math.floorMod(id, VALUES.length)];
    }
}
