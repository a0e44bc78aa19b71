/*
 * Hands the prefs_tasks XML resource to the base fragment, which inflates and shows it.
 */
package m3;

import com.garrobex.tasks.R;

import d2.BasePreferencesFragment;

public class TasksPreferencesFragment extends BasePreferencesFragment {
    @Override
    protected int getPreferencesResId() {
        return R.xml.prefs_tasks;
    }
}
