package h2;

import android.app.Activity;

import com.garrobex.profile.ProfileValue;

/**
 * Joins an introduction to the activity that hosts it.
 */
public final class IntroductionHelper {

    /**
     * Implemented by the host of an introduction.
     */
    public interface Callbacks {
        /**
         * The introduction has ended. With callerHandlesMarkingComplete the host keeps the
         * completion mark itself.
         */
        void onIntroFinished(boolean callerHandlesMarkingComplete);

        void onProfileSelected(ProfileValue profileValue);
    }

    private IntroductionHelper() {
    }

    /**
     * Marks version introVersion of the introduction complete: its host, when it takes
     * {@link Callbacks}, is told that the introduction has ended and keeps the mark itself. The app
     * has one version, 0.
     */
    public static void markComplete(Activity activity, int introVersion) {
        if (activity instanceof Callbacks) {
            ((Callbacks) activity).onIntroFinished(true);
        }
    }
}
