/*
 * Hands the prefs_legal XML resource to the base fragment, which inflates and shows it.
 */
package preferences;

import com.garrobex.tasks.R;

import d2.BasePreferencesFragment;

public class LegalPreferencesFragment extends BasePreferencesFragment {
    @Override
    protected int getPreferencesResId() {
        return R.xml.prefs_legal;
    }
}
