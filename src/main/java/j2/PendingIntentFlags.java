package j2;

import android.app.PendingIntent;
import android.os.Build;

/**
 * Flags for PendingIntents that hand this app's intents to the system: immutable where the
 * platform has the flag (API 23+), as API 31+ requires a mutability flag.
 */
public final class PendingIntentFlags {

    private PendingIntentFlags() {
    }

    /** The given flags, immutable where the platform allows it. */
    public static int get(final int flags) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }
}
