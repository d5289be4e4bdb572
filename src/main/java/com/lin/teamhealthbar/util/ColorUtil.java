/*
 * Turns hex colour strings from the config into ARGB ints.
 */
package com.lin.teamhealthbar.util;

public final class ColorUtil {
    private ColorUtil() {}

    /** "#RRGGBB" gives 0xFFRRGGBB, "#RRGGBBAA" gives 0xAARRGGBB; anything else gives the fallback. */
    public static int parseRGBA(String hex, int fallback) {
        if (hex == null || !hex.startsWith("#") || (hex.length() != 7 && hex.length() != 9)) return fallback;
        for (int i = 1; i < hex.length(); i++) {
            if (Character.digit(hex.charAt(i), 16) < 0) return fallback;
        }
        // Eight hex digits can exceed Integer.MAX_VALUE, so they are read unsigned.
        int value = Integer.parseUnsignedInt(hex.substring(1), 16);
        // RRGGBBAA to AARRGGBB: #55555580 is 0x55555580, shifted right 8 to 0x00555555, OR 0x80
        // moved to the top gives 0x80555555.
        return hex.length() == 7 ? 0xFF000000 | value : (value >>> 8) | (value << 24);
    }
}
