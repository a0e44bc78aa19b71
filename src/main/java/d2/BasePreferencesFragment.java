package d2;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * Shows the preferences of one XML resource, stored in the default shared preferences.
 */
public abstract class BasePreferencesFragment extends PreferenceFragmentCompat {

    protected abstract int getPreferencesResId();

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(getPreferencesResId(), rootKey);
    }
}
