package com.galsaza.utils;

import java.nio.charset.StandardCharsets;

/**
 * Hex form of the texts (network names, passwords, speaker names) sent to a speaker.
 */
public class ByteEncoder {

    /** Lower-case hex of the bytes: {0x41, 0x23} gives "4123". */
    public static String encode(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String toHex(byte[] bytes) {
        return encode(bytes);
    }

    public static String encode(String text) {
        return encode(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The text whose UTF-8 bytes the hex stands for: "4123" gives "A#". */
    public static String decode(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** A hex-encoded network name as the user reads it. */
    public static String toDisplayName(String hex) {
        return decode(hex);
    }
}
