/*
 * Hands the prefs_display_defaults XML resource to the base fragment, which inflates and shows it.
 */
package m3;

import com.garrobex.tasks.R;

import d2.BasePreferencesFragment;

public class DisplayDefaultsPreferencesFragment extends BasePreferencesFragment {
    @Override
    protected int getPreferencesResId() {
        return R.xml.prefs_display_defaults;
    }
}
