package com.garrobex.common.ui.util;

import com.dev.utils.checks.Assertions;

/**
 * Wrapper over the assertion helpers, so that callers don't depend on them directly.
 */
public final class Preconditions {

    /**
     * Checks that the argument value is not null.
     *
     * @param param object argument to check
     */
    public static void requireNonNull(final Object param) {
        // Delegates the null check to the assertion helper.
        Assertions.checkNotNull(param);
    }

    /**
     * Checks that the argument value is not null, using the supplied message on failure.
     *
     * @param param object argument to check
     * @param msg the exception message to use if the check fails
     */
    public static void requireNonNullWithMessage(final Object param, final Object msg) {
        // As requireNonNull, with msg used as the failure message.
        Assertions.checkNotNullWithMessage(param, msg);
    }
}
