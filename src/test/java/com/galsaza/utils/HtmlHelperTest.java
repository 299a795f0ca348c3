/*
 * Checks that colorToHex writes the low 24 bits as six lowercase hex digits, whatever the alpha
 * byte.
 */
package com.galsaza.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HtmlHelperTest {

    @Test
    public void colorToHexDropsTheAlphaByte() {
        assertEquals("#336699", HtmlHelper.colorToHex(0xFF336699));
        assertEquals("#336699", HtmlHelper.colorToHex(0x0F336699));
        assertEquals("#000fff", HtmlHelper.colorToHex(0xFF000FFF));
    }
}
