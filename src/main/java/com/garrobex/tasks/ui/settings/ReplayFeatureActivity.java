/*
 * Simple preferences screen that gives BaseSimplePreferencesActivity the tasks title-bar drawable,
 * a new ReplayFeatureFragment and the tag string for that fragment.
 */
package com.garrobex.tasks.ui.settings;

import com.garrobex.tasks.R;

import d2.BaseSimplePreferencesActivity;
import d2.BasePreferencesFragment;

import m3.ReplayFeatureFragment;

public class ReplayFeatureActivity extends BaseSimplePreferencesActivity {

    @Override
    protected int getTitleBarDrawableRes() {
        return R.drawable.tasks_titlebar_bg;
    }

    @Override
    protected BasePreferencesFragment createFragment() {
        return new ReplayFeatureFragment();
    }

    @Override
    protected String getFragmentTag() {
        return "ReplayFeatureFragment";
    }
}
