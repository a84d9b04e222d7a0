/*
 * Hashes a string with SHA-1 or SHA-256 and returns lowercase hex: 40 characters for SHA-1, 64 for
 * SHA-256.
 */
package ru.gardavex.core;

import android.util.Log;

import java.security.MessageDigest;

public class SHAUtil {

    public static String toSHA1(String str) {
        if (str == null)
            return null;

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // getBytes() uses the platform's default charset, so a non-ASCII string hashes
            // differently where that charset differs.
            digest.update(str.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking turns a signed byte into 0–255, so %02x always yields two digits; byte
                // -1 becomes 255 and prints "ff".
                builder.append(String.format("%02x", messageDigest[i] & 0xFF));
            }

            return builder.toString();
        } catch (Exception e) {
            Log.e("SHAUtil", e.getMessage(), e);
        }

        return null;
    }

    public static String toSHA256(String str) {
        if (str == null)
            return null;

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(str.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++) {
                builder.append(String.format("%02x", messageDigest[i] & 0xFF));
            }

            return builder.toString();
        } catch (Exception e) {
            Log.e("SHAUtil", e.getMessage(), e);
        }

        return null;
    }
}
