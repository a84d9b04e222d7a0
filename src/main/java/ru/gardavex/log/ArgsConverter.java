/*
 * Rewrites logging arguments in place so arrays print their contents rather than their identities;
 * the caller's array itself is modified.
 */
package ru.gardavex.log;

import java.util.Arrays;
import java.util.UUID;

import ru.gardavex.core.ArrayUtils;

public class ArgsConverter {

    public static void convert(Object... args) {
        if (args == null) {
            return;
        }

        // UUID[] is tested before Object[] because a UUID[] also matches Object[]; both give the
        // [a, b] form of Arrays.toString, and primitive arrays other than byte[] are left
        // unchanged.
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof byte[]) {
                args[i] = ArrayUtils.toHex((byte[]) args[i]);
            } else if (args[i] instanceof UUID[]) {
                args[i] = Arrays.toString(toStringArray(args[i]));
            } else if (args[i] instanceof Object[]) {
                args[i] = Arrays.toString((Object[]) args[i]);
            }
        }
    }

    private static String[] toStringArray(Object arr) {
        UUID[] uarr = (UUID[]) arr;
        int len = uarr.length;
        String[] sarr = new String[len];
        for (int i = 0; i < len; i++) {
            sarr[i] = String.valueOf(uarr[i]);
        }
        return sarr;
    }
}
