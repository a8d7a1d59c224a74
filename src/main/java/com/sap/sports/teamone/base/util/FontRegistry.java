package com.sap.sports.teamone.base.util;

import java.util.Map;

/**
 * Holds the shared font map.
 */

public abstract class FontRegistry {

    /**
     * One map shared across the whole process.
     */
    public static final Map<String, Integer> fonts = new IconGlyphMap();
}
