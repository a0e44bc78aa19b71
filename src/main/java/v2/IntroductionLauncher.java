package v2;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import w2.BaseIntroFragment;

/**
 * Creates the introduction fragment that an activity shows.
 */
public final class IntroductionLauncher {

    private IntroductionLauncher() {
    }

    /**
     * The fragment that the builder makes; the activity and its launching intent decide nothing
     * here, the fragment itself decides whether the introduction is skipped.
     */
    public static Fragment createIntroFragment(Activity activity, Intent intent,
            BaseIntroFragment.BaseIntroFragmentBuilder builder) {
        return builder.build();
    }
}
