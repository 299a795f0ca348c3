/*
 * Bit tests on a ModeBits record, plus conversions from hex mask strings and device source names
 * to the bit numbers that MenuManager uses for its source entries. Each isX method checks one bit
 * of one mask and returns false for bit numbers of 32 or more.
 */
package com.galsaza.model.modebits;

import com.galsaza.model.menu.MenuManager;

public class SourceFlags {

	/**
	 * Same test as isSupportedFlag but package-private; isVisible uses it for its bit-19 gate,
	 * which needs supported & 0x80000 to be non-zero, since 1 << 19 = 0x80000.
	 */
	static boolean isSupported(ModeBits flags, int nBit) {
		boolean ret = false;
		if (nBit < 32) {
			if ((flags.supported & (1 << nBit)) == (1 << nBit))
				ret = true;
		}
		return ret;
	}

	public static boolean isEnabled(ModeBits flags, int nBit) {
		boolean ret = false;
		if (nBit < 32) {
			if ((flags.enabled & (1 << nBit)) == (1 << nBit))
				ret = true;
		}
		return ret;
	}

	public static boolean isVisible(ModeBits flags, int nBit) {
		boolean ret = false;
		// the visible mask only counts when bit 19 of the supported mask is set
		if (nBit < 32 && isSupported(flags, 19)) {
			// Example: visible = 6 and nBit = 2 give 6 & 4 = 4, so the result is true, provided
			// the gate passed.
			if ((flags.visible & (1 << nBit)) == (1 << nBit))
				ret = true;
		}
		return ret;
	}

	public static boolean isHidden(ModeBits flags, int nBit) {
		boolean ret = false;
		if (nBit < 32) {
			if ((flags.hidden & (1 << nBit)) == (1 << nBit))
				ret = true;
		}
		return ret;
	}

	public static boolean isSupportedFlag(ModeBits flags, int nBit) {
		boolean ret = false;
		if (nBit < 32) {
			if ((flags.supported & (1 << nBit)) == (1 << nBit))
				ret = true;
		}
		return ret;
	}

	public static boolean isSelectable(ModeBits flags, int nBit) {
		boolean ret = false;
		if (nBit < 32) {
			if ((flags.selectable & (1 << nBit)) == (1 << nBit))
				ret = true;
		}
		return ret;
	}

	/**
	 * Strips a leading 0x or 0X and any double quotes, then parses the rest as base 16. Any
	 * exception, including one from a null string, falls back to a fixed mask. The result keeps
	 * only the low 31 bits, so "0xFFFFFFFF" yields 0x7FFFFFFF.
	 */
	public static long parseHexMask(String hexMask) {
		long mask;
		String s = hexMask;
		try {
			s = s.replaceAll("^0[x|X]", "").replaceAll("\"", "");
			mask = Long.parseLong(s, 16);
		} catch (Exception ex) {
			String testS = "7ffffffe";
			mask = Long.parseLong(testS, 16);
		}
		return (mask & Long.parseLong("7FFFFFFF", 16));
	}

	/**
	 * Maps a play-medium name to a source number, case-insensitively. Null or unrecognised names
	 * return MenuManager's current mode, and the call creates the MenuManager singleton if it does
	 * not exist yet.
	 */
	public static int sourceIdFromName(String modeName) {
		int ret = MenuManager.getInstance().getModeState().getMode();
		if (modeName != null) {
			modeName = modeName.toLowerCase();
			if (modeName.equals("line-in")) {
				ret = 1;
			}
			else if (modeName.equals("bluetooth")) {
				ret = 2;
			}
			else if (modeName.equals("secord_linein")) {
				ret = 8;
			}
			else if (modeName.equals("fm")) {
				ret = 7;
			}
			else if (modeName.equals("songlist-local")) {
				ret = 3;
			}
			else if (modeName.equals("songlist-local_tf")) {
				ret = 5;
			}
			else if (modeName.equals("optical") || modeName.equalsIgnoreCase("RCA")) {
				ret = 4;
			}
			// any other name keeps the current mode

		}

		return ret;
	}
}
