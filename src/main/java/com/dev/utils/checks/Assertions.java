/*
 * Static argument checks that throw at once: a null value raises NullPointerException and a false
 * condition raises IllegalArgumentException. The message forms turn the message into text with
 * String.valueOf, so a null message becomes the text "null" and never causes a failure of its own.
 */
package com.dev.utils.checks;

/**
 * Argument checks shared by the app: a failed check throws at once.
 */
public final class Assertions {

    private Assertions() {
    }

    public static void checkNotNull(final Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void checkNotNullWithMessage(final Object value, final Object message) {
        if (value == null) {
            throw new NullPointerException(String.valueOf(message));
        }
    }

    public static void checkArgument(final boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgument(final boolean condition, final Object message) {
        if (!condition) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }
}
