package com.galsaza.utils;

/**
 * The password form the speaker's sign-in takes (the same as the Tidal sign-in page sends): a
 * rolling XOR with the key, each char then written as two letters A-Z.
 */
public class CryptUtils {

    public static String encrypt(String plainText, char key) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; plainText != null && i < plainText.length(); i++) {
            char c = (char) (plainText.charAt(i) ^ (key >> 8));
            key = (char) (((c + key) * 52845) + 22719);
            out.append((char) (c / 26 + 'A')).append((char) (c % 26 + 'A'));
        }
        return out.toString();
    }
}
