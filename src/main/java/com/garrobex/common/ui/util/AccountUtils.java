/*
 * Launches the account-insert screen for a chosen profile, passing the user's dark-theme
 * preference as an intent extra. The intent is routed through ProfileUtils.startActivity, and a
 * missing handler is logged rather than thrown.
 */
package com.garrobex.common.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garrobex.common.log.Logger;
import com.garrobex.data.Constants;
import com.garrobex.profile.ProfileUtils;
import com.garrobex.profile.ProfileValue;

/**
 * This util class helps in launching account related activities.
 */
public final class AccountUtils {

    /**
     * This method launches the add account UI for the given profile.
     */
    public static void showAccountInsert(final Context context,
            final ProfileValue profileValue) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads false when the preference has never been stored.
        final boolean darkTheme = prefs.getBoolean("pk_dark_theme", false);

        final Intent accountSetupIntent = new Intent();
        accountSetupIntent.putExtra("dark_theme_settings", darkTheme);
        // The action and MIME type select the receiving activity, since no component is set on the
        // intent.
        accountSetupIntent.setAction(Intent.ACTION_INSERT);
        accountSetupIntent.setType(Constants.Account.INTENT_ACCOUNT_MIME_TYPE);
        try {
            ProfileUtils.startActivity(context, profileValue, accountSetupIntent);
        } catch (ActivityNotFoundException e) {
            Logger.d("AccountUtils", e.toString());
        }
    }
}
