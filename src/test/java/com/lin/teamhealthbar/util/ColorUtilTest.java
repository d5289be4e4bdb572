/*
 * Pins parseRGBA: six digits become opaque, eight have their alpha byte moved to the top, and
 * every malformed string returns the given fallback.
 */
package com.lin.teamhealthbar.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ColorUtilTest {

    @Test
    void parsesRgbOpaqueAndRgbaWithItsAlphaFirst() {
        assertEquals(0xFFFF5555, ColorUtil.parseRGBA("#FF5555", 0));
        assertEquals(0x80555555, ColorUtil.parseRGBA("#55555580", 0));
        assertEquals(0x0012ABCD, ColorUtil.parseRGBA("#12abcd00", 1));
    }

    @Test
    void anythingElseGivesTheFallback() {
        // #+F5555 tests the digit loop, since parseUnsignedInt alone accepts a leading plus.
        for (String bad : new String[]{ null, "", "FF5555", "#FF555", "#FF55550", "#GG5555", "#+F5555", "#FF5555FF00" }) {
            assertEquals(7, ColorUtil.parseRGBA(bad, 7), String.valueOf(bad));
        }
    }
}
