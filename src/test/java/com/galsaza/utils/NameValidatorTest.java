/*
 * Shows the two checks differ: isValidName accepts spaces and # but refuses an empty name or a
 * colon, while isAllowedChars refuses a space.
 */
package com.galsaza.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NameValidatorTest {

    @Test
    public void refusesEmptyAndInvalidNames() {
        assertTrue(NameValidator.isValidName("Living Room #2"));
        assertFalse(NameValidator.isValidName(""));
        assertFalse(NameValidator.isValidName("a:b"));
        assertTrue(NameValidator.isAllowedChars("Kitchen_2"));
        assertFalse(NameValidator.isAllowedChars("Living Room"));
    }
}
