/*
 * Hosts a settings screen showing a LegalPreferencesFragment, supplying its fragment tag and a
 * title bar drawable taken from the launching intent.
 */
package com.garrobex.common.ui.settings;

import d2.BasePreferencesActivity;
import d2.BasePreferencesFragment;
import preferences.LegalPreferencesFragment;

public class LegalPreferencesActivity extends BasePreferencesActivity {
    @Override
    protected BasePreferencesFragment createFragment() {
        return new LegalPreferencesFragment();
    }

    @Override
    protected int getTitleBarDrawableRes() {
        // Returns 0 when the intent carries no bg_res_id extra.
        return getIntent().getIntExtra("bg_res_id", 0);
    }

    @Override
    protected String getFragmentTag() {
        return "LegalPreferencesFragment";
    }
}
