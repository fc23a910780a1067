/*
 * Computes SHA-1 digests of UTF-8 text and writes them out as lower-case hexadecimal; the
 * two-argument form hashes the external id and the password joined together.
 */
package com.client.sdk.android.internal.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 hashes sent to the server as "HashCode" when an account is created.
 */
public final class HashHelper {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private HashHelper() {
    }

    /**
     * @return the SHA-1 of the UTF-8 bytes of the text, as 40 lower-case hex digits
     */
    public static String getSHA1Hash(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        byte[] hash = digest.digest(text.getBytes("UTF-8"));
        char[] hex = new char[hash.length * 2];
        for (int i = 0; i < hash.length; i++) {
            // The mask is needed because a negative byte sign-extends when shifted: 0xAB is -85,
            // -85 >> 4 is -6, and masking leaves 10, giving 'a'; the low nibble gives 'b'.
            hex[i * 2] = HEX[(hash[i] >> 4) & 0x0f];
            hex[i * 2 + 1] = HEX[hash[i] & 0x0f];
        }
        return new String(hex);
    }

    /**
     * @return the SHA-1 of the external user id followed by the password
     */
    public static String getSHA1Hash(String externalId, String password) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // Joined with nothing between, so only the joined text counts: "ab" + "c" and "a" + "bc"
        // hash alike.
        return getSHA1Hash(externalId + password);
    }
}
