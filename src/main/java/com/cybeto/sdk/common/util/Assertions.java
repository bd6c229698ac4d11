package com.cybeto.sdk.common.util;

/**
 * Argument checks that throw IllegalArgumentException with the given message.
 */
public class Assertions {

    public static void notNull(Object obj, String msg) {
        if (obj == null) {
            throw new IllegalArgumentException(msg);
        }
    }

    public static void notEmpty(String str, String msg) {
        // An empty string fails, but a blank one such as " " passes; Utils.hasText treats blank as
        // empty.
        if (str == null || str.isEmpty()) {
            throw new IllegalArgumentException(msg);
        }
    }
}
