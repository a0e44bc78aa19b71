package com.garrobex.common.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dev.utils.checks.Assertions;
import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.R;
import com.garrobex.profile.ProfileUtils;
import com.garrobex.profile.ProfileValue;

/**
 * A helper class for displaying the profile select dialog. This class also contains a dialog
 * fragment to display the dialog.
 */
public final class ProfileSelectDialogUtil {
    /**
     * Row is the dialog type (0 add account, 1 add rule); columns are title, positive label and
     * negative label. Any other type fails when the dialog is built.
     */
    private static final int[][] DIALOG_LABELS = {
            {
                R.string.commonui_add_account_title,
                R.string.commonui_add_account_add,
                R.string.commonui_cancel
            }, {
                R.string.commonui_add_rule_title,
                R.string.commonui_add_rule_button_positive,
                R.string.commonui_cancel
            }
    };

    /**
     * An interface to notify the user that a profile has been selected. The {@link DialogFragment}
     * will check that the hosting activity implements this interface, and if profile selection is
     * confirmed, the hosting activity will have the profile object passed to the
     * #onProfileSelected(ProfileValue) method.
     */
    public interface ProfileSelectDialogHandler {
        public void onProfileSelected(ProfileValue profile);
    }

    /**
     * Shows a {@link ProfileSelectDialogFragment} of the given {@code type}, reusing an existing
     * one if present. The dialog lists all available profiles and is only displayed if more than
     * one profile is available. If only one profile is present, it is passed to the activity
     * directly.
     *
     * @param activity the {@link ProfileSelectDialogHandler} hosting activity.
     * @param type 0 to add an account, 1 to add a rule.
     */
    public static void showProfileSelectDialog(Activity activity, int type) {
        Preconditions.requireNonNullWithMessage(activity,
                "Activity cannot be null.");
        Assertions.checkArgument(activity instanceof ProfileSelectDialogHandler,
                "Activity must implement ProfileSelectDialogHandler.");

        ProfileValue[] profiles = ProfileUtils.getProfiles(
                activity);
        // More than one profile shows the chooser, exactly one is handed to the activity directly,
        // and none is only logged.
        if (profiles.length > 1) {
            // Find an existing {@link ProfileSelectDialogFragment}, otherwise create a new one.
            ProfileSelectDialogFragment fragment = (ProfileSelectDialogFragment) activity
                    .getFragmentManager().findFragmentByTag(ProfileSelectDialogFragment.TAG);
            // An existing fragment is reused as is, so it keeps the type it was created with
            // rather than the one passed now.
            if (fragment == null) {
                fragment = ProfileSelectDialogFragment.newInstance(type);
            }
            // Avoids showing a fragment that is already added.
            if (!fragment.isAdded()) {
                fragment.show(activity.getFragmentManager(), ProfileSelectDialogFragment.TAG);
            }
        } else if (profiles.length > 0) {
            ((ProfileSelectDialogHandler) activity).onProfileSelected(profiles[0]);
        } else {
            Logger.d("ProfileSelectDialogUtil",
                    "No profile available to add a new account to.");
        }
    }

    /**
     * The {@link DialogFragment} which displays a list of profiles the user can select, press ok to
     * confirm the profile choice or cancel/back out to dismiss the dialog.
     *
     * A new instance can be created by calling the
     * ProfileSelectDialogFragment#newInstance(int) factory method.
     **/
    public static class ProfileSelectDialogFragment extends DialogFragment {
        /**
         * Used both to show the fragment and to find it again.
         */
        private static final String TAG = "ProfileSelectDialogFragment";
        private static final String KEY_SELECTED_INDEX =
                "profile_select_dialog_fragment.selected_index";
        private static final String KEY_TYPE = "profile_select_dialog_fragment.type";

        private ProfileValue[] profiles;
        /**
         * The first profile is preselected until the user picks another.
         */
        private int selectedIndex = 0;

        private static CharSequence[] toProfileNames(Context context, ProfileValue[] profiles) {
            CharSequence[] names = new CharSequence[profiles.length];
            for (int i = 0; i < profiles.length; i++) {
                names[i] = ProfileUtils.getProfileName(context, profiles[i]);
            }
            return names;
        }

        public static ProfileSelectDialogFragment newInstance(int type) {
            final ProfileSelectDialogFragment frag = new ProfileSelectDialogFragment();
            final Bundle b = new Bundle();
            b.putInt(KEY_TYPE, type);
            frag.setArguments(b);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Restores the selection kept by onSaveInstanceState after recreation.
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey(KEY_SELECTED_INDEX)) {
                    selectedIndex = savedInstanceState.getInt(KEY_SELECTED_INDEX);
                }
            }

            int type = getArguments().getInt(KEY_TYPE);
            // Profiles are fetched again on every creation and kept for the positive button's
            // lookup.
            profiles = ProfileUtils.getProfiles(getActivity());
            final CharSequence[] profileNames = toProfileNames(getActivity(), profiles);

            return new AlertDialog.Builder(getActivity())
                    .setTitle(DIALOG_LABELS[type][0])
                    .setSingleChoiceItems(profileNames, selectedIndex, new
                            DialogInterface.OnClickListener() {
                                // Track which item has been selected, we don't know yet whether
                                // the selected item will be confirmed to go ahead or not, that's
                                // determined by whether the user presses OK or Cancel.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    selectedIndex = which;
                                }
                            })
                    // A listener for the OK/confirm action, we'll only be notified via this
                    // confirm button.
                    .setPositiveButton(DIALOG_LABELS[type][1], new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Check here that the hosting activity implements the required
                            // interface and notify it of the selection.
                            Activity hostActivity =
                                    getActivity();
                            // The fragment may be detached or hosted by another activity, so the
                            // cast is guarded and the failure logged.
                            if (hostActivity instanceof ProfileSelectDialogHandler) {
                                ((ProfileSelectDialogHandler) hostActivity)
                                        .onProfileSelected(profiles[selectedIndex]);
                            } else {
                                Logger.d("ProfileSelectDialogFragment", "Could not notify profile "
                                        + "selection. Activity is not an instanceof "
                                        + "ProfileSelectDialogHandler.");
                            }
                        }
                    })
                    .setNegativeButton(DIALOG_LABELS[type][2], null)
                    .create();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Keeps the choice across recreation so onCreateDialog can restore it.
            outState.putInt(KEY_SELECTED_INDEX, selectedIndex);
        }
    }
}
