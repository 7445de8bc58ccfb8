/*
 * Holds the mod's shared identity values: its id, its display name, and a logger named after that
 * display name.
 */
package dev.fentedor.skullgraves;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Project-wide constants.
 */
public final class Constants {
    public static final String MOD_ID = "skullgraves";
    public static final String MOD_NAME = "Skull Graves";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_NAME);

    private Constants() {
    }
}
