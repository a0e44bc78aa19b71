/*
 * All the static level methods end in write. It formats the message, appends any stack trace,
 * prints it with android.util.Log, then appends "tag: message" to a history owned by the
 * singleton. The history holds at most HISTORY_SIZE lines and drops the oldest first. write and
 * dump both lock on that history, so lines logged from several threads and a dump running at the
 * same time do not interleave.
 */
package com.garrobex.common.log;

import android.util.Log;

import java.io.PrintWriter;
import java.util.ArrayDeque;
import java.util.Locale;

/**
 * The app's logger over android.util.Log. Messages are formatted with String.format when
 * arguments follow them; a Throwable given as the last argument is logged with its stack trace.
 * The most recent lines are kept so that PIMLoggerService can dump them.
 */
public final class Logger {
    public static final String TAG = "Tasks";

    private static final int HISTORY_SIZE = 200;
    private static final int PARTIAL_DUMP_SIZE = 20;
    private static final Logger INSTANCE = new Logger();

    private final ArrayDeque<String> history = new ArrayDeque<String>();

    private Logger() {
    }

    public static Logger getInstance() {
        return INSTANCE;
    }

    /** Writes the kept lines: all of them, or only the most recent ones. */
    public void dump(final PrintWriter writer, final boolean dumpAll) {
        synchronized (history) {
            // With 200 kept lines and dumpAll false, skip is 180, so the last 20 print; with 5
            // lines, max clamps it to 0 and all five print.
            int skip = dumpAll ? 0 : Math.max(0, history.size() - PARTIAL_DUMP_SIZE);
            for (String line : history) {
                // Post-decrement tests skip before lowering it, so exactly skip leading lines are
                // passed over.
                if (skip-- <= 0) {
                    writer.println(line);
                }
            }
        }
    }

    /**
     * d, debug and log write at DEBUG; logMessage and info at INFO; warn at WARN; e, error,
     * exception, logException and logThrowable at ERROR.
     */
    public static void d(final String tag, final String format, final Object... args) {
        write(Log.DEBUG, tag, null, format, args);
    }

    public static void debug(final String tag, final String format, final Object... args) {
        write(Log.DEBUG, tag, null, format, args);
    }

    public static void debug(final String tag, final Throwable t, final String format, final Object... args) {
        write(Log.DEBUG, tag, t, format, args);
    }

    public static void log(final String tag, final String format, final Object... args) {
        write(Log.DEBUG, tag, null, format, args);
    }

    public static void logMessage(final String tag, final String format, final Object... args) {
        write(Log.INFO, tag, null, format, args);
    }

    public static void info(final String tag, final String format, final Object... args) {
        write(Log.INFO, tag, null, format, args);
    }

    public static void info(final String tag, final Throwable t, final String format, final Object... args) {
        write(Log.INFO, tag, t, format, args);
    }

    public static void warn(final String tag, final String format, final Object... args) {
        write(Log.WARN, tag, null, format, args);
    }

    public static void warn(final String tag, final Throwable t, final String format, final Object... args) {
        write(Log.WARN, tag, t, format, args);
    }

    public static void e(final String tag, final String format, final Object... args) {
        write(Log.ERROR, tag, null, format, args);
    }

    public static void error(final String tag, final String format, final Object... args) {
        write(Log.ERROR, tag, null, format, args);
    }

    public static void error(final String tag, final Throwable t, final String format, final Object... args) {
        write(Log.ERROR, tag, t, format, args);
    }

    public static void exception(final String tag, final Throwable t, final String format, final Object... args) {
        write(Log.ERROR, tag, t, format, args);
    }

    public static void logException(final String tag, final Throwable t, final String format, final Object... args) {
        write(Log.ERROR, tag, t, format, args);
    }

    public static void logThrowable(final String tag, final Throwable t, final String format, final Object... args) {
        write(Log.ERROR, tag, t, format, args);
    }

    private static void write(final int priority, final String tag, Throwable t, final String format,
            final Object... args) {
        // A null format becomes the text "null" instead of throwing.
        String message = String.valueOf(format);
        if (args != null && args.length > 0) {
            try {
                // Locale.US keeps numbers formatted the same whatever the device locale.
                message = String.format(Locale.US, message, args);
            } catch (RuntimeException badFormat) {
                // Keeps the unformatted text rather than losing the line.
            }
            // An explicit Throwable wins; otherwise a trailing one is taken, e.g. warn(tag,
            // "failed %s", name, ex) formats name and logs ex's trace, as String.format ignores
            // the extra argument.
            if (t == null && args[args.length - 1] instanceof Throwable) {
                t = (Throwable) args[args.length - 1];
            }
        }
        if (t != null) {
            message = message + '\n' + Log.getStackTraceString(t);
        }
        // A null tag prints under TAG.
        Log.println(priority, tag == null ? TAG : tag, message);
        synchronized (INSTANCE.history) {
            // At 200 lines the oldest is removed before adding, so the history never grows past
            // HISTORY_SIZE.
            if (INSTANCE.history.size() == HISTORY_SIZE) {
                INSTANCE.history.removeFirst();
            }
            INSTANCE.history.addLast(tag + ": " + message);
        }
    }
}
