/*
 * Preferences screen that supplies the tasks title-bar drawable, a new
 * DisplayDefaultsPreferencesFragment and that fragment's tag string to the base preferences
 * activity.
 */
package com.garrobex.tasks.ui.settings;

import com.garrobex.tasks.R;

import d2.BasePreferencesActivity;
import d2.BasePreferencesFragment;

import m3.DisplayDefaultsPreferencesFragment;

public class DisplayDefaultsPreferencesActivity extends BasePreferencesActivity {

    @Override
    protected int getTitleBarDrawableRes() {
        return R.drawable.tasks_titlebar_bg;
    }

    @Override
    protected BasePreferencesFragment createFragment() {
        return new DisplayDefaultsPreferencesFragment();
    }

    @Override
    protected String getFragmentTag() {
        return "DisplayDefaultsPreferencesFragment";
    }
}
