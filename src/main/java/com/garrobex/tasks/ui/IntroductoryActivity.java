/*
 * Shows the intro slides on first launch and then forwards to the task list. onCreate checks the
 * "launch_first_time" preference and the "Replay" extra. Once the intro has been completed, a
 * normal launch goes straight to TasksMainListActivity. When the slides end, onIntroFinished
 * either just closes the activity (a replay) or clears the preference and opens the list. The
 * nested builder sets the slide resources and creates IntroSlidesFragment, which offers only
 * unified email accounts and skips the intro for VIEW launches or when no such account exists.
 */
package com.garrobex.tasks.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garrobex.profile.ProfileValue;
import com.garrobex.tasks.R;
import com.garrobex.tasks.ui.list.TasksMainListActivity;

import h2.IntroductionHelper;

import com.garrobex.common.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import v2.IntroductionLauncher;

import w2.AccountSelectionView;
import w2.BaseIntroActivity;
import w2.BaseIntroFragment;

import com.garrobex.provider.tasks.TasksContract;

/**
 * Displays the Tasks app introduction cards that appear on app launch.
 */
public class IntroductoryActivity extends BaseIntroActivity implements IntroductionHelper.Callbacks {
    @Override
    protected Fragment createFragment() {
        return IntroductionLauncher.createIntroFragment(this, getIntent(), new IntroductoryActivity.IntroSlidesFragmentBuilder());
    }

    /**
     * callerHandlesMarkingComplete is not read here. A replay only closes the activity and leaves
     * the preference as it is; otherwise the flag is cleared before the list opens, so the next
     * onCreate forwards straight to it.
     */
    @Override
    public void onIntroFinished(boolean callerHandlesMarkingComplete) {
        if (getIntent().getBooleanExtra("Replay", false)) {
            // Don't launch main activity
            finish();
            return;
        }

        // Prevent launching into the intro view again next time
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // apply() writes to disk asynchronously, but the in-memory value changes at once, so a
        // later read in this process already returns false.
        sharedPreferences.edit().putBoolean("launch_first_time", false).apply();

        // Auto launch Task list.
        launchTasksList();
    }

    /**
     * The intro stays open when the flag is still true or when Replay is set. For example, if the
     * flag is false and there is no Replay extra, the list is launched and this activity finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        final boolean isFirstTime = sharedPreferences.getBoolean("launch_first_time", true);
        final boolean isReplay = getIntent().getBooleanExtra("Replay", false);

        if (!isFirstTime && !isReplay) {
            // Auto launch Task list.
            launchTasksList();
        }
    }

    /**
     * Sends an ACTION_INSERT for the tasks content type to the chosen profile; if no activity
     * handles it, the error is only logged and the intro stays where it is.
     */
    @Override
    public void onProfileSelected(ProfileValue profileValue) {
        Logger.debug("IntroductoryActivity", "Profile selected: %d", profileValue.profileId);
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_INSERT);
        intent.setType(TasksContract.CONTENT_TYPE);
        try {
            // Launch the editor activity in the selected profile.
            com.garrobex.profile.ProfileUtils.startActivity(this, profileValue, intent);
        } catch (final ActivityNotFoundException e) {
            Logger.error("IntroductoryActivity", e.toString());
        }
    }

    /**
     * True when no account of type com.garrobex.email.unified exists, including when the device
     * has no accounts at all.
     */
    public static boolean isUnifiedEmailAccountMissing(final Context context) {
        final Account[] accounts = AccountManager.get(context).getAccounts();

        // Returns as soon as one matching account is found, so the scan stops early on a match.
        for (final Account account : accounts) {
            if (account.type.equals("com.garrobex.email.unified")) {
                return false;
            }
        }

        return true;
    }

    /**
     * The explicit class targets the list activity directly, and finish() keeps the intro from
     * staying under it in the back stack.
     */
    private void launchTasksList() {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(this, TasksMainListActivity.class);
        intent.setType("vnd.android.cursor.dir/vnd.blackberry.task");
        startActivity(intent);
        finish();
    }

    /**
     * Intro slides fragment for the Tasks app.
     */
    public static class IntroSlidesFragment extends BaseIntroFragment implements AccountSelectionView.AccountSelectionCallbacks {
        @Override
        protected String getSubtitle() {
            return null;
        }

        @Override
        protected Drawable getAppIcon() {
            return getContext().getDrawable(R.drawable.app_icon_120);
        }

        /**
         * Returns only the names of unified email accounts, in the order getAccounts gives them.
         * The result is an empty list when the fragment is detached or no such account exists.
         */
        @Override
        public List<String> getAccountNames() {
            final FragmentActivity activity = getActivity();

            if (activity == null) {
                return Collections.emptyList();
            }

            final Account[] accounts = AccountManager.get(activity).getAccounts();
            final List<String> filteredAccounts = new ArrayList<>();

            for (final Account account : accounts) {
                if (account.type.equals("com.garrobex.email.unified")) {
                    filteredAccounts.add(account.name);
                }
            }

            return filteredAccounts;
        }

        /**
         * A detached fragment never skips. Otherwise, a launch with ACTION_VIEW skips whatever
         * accounts exist, and a device without a unified account skips as well.
         */
        @Override
        public boolean shouldSkipIntro() {
            final Activity activity = getActivity();
            return activity != null
                && (Intent.ACTION_VIEW.equals(activity.getIntent().getAction()) || isUnifiedEmailAccountMissing(activity));
        }

        @Override
        public View onCreateView(
            final LayoutInflater layoutInflater, final ViewGroup viewGroup,
            final Bundle bundle) {
            final View root = super.onCreateView(layoutInflater, viewGroup, bundle);
            // The fragment is registered for account callbacks only when the inflated root is an
            // AccountSelectionView; other layouts get no callbacks.
            if (root instanceof AccountSelectionView) {
                ((AccountSelectionView) root).setAccountCallbacks(this);
            }
            return root;
        }

        @Override
        public void onFinish() {
            // The completion mark is written only when getActivity() returns an IntroductoryActivity.
            if (getActivity() instanceof IntroductoryActivity) {
                IntroductionHelper.markComplete(getActivity(), 0);
            }
        }

        @Override
        public void onAccountSelected(final String accountName) {
            // Intentionally left blank.
        }
    }

    /**
     * Returns a {@link IntroSlidesFragment} to display
     */
    public static class IntroSlidesFragmentBuilder extends BaseIntroFragment.BaseIntroFragmentBuilder {
        @Override
        public BaseIntroFragment build() {
            // All slide resources are set before the fragment is created and given this.arguments
            // through setArguments.
            setSlideLayouts(R.array.intro_slide_layouts);
            // This passes a theme attribute id, not a color resource.
            setPrimaryColor(R.attr.colorPrimary);
            setSlideImages(R.array.intro_slide_images);
            setSlideTitles(R.array.intro_slide_titles);
            setSlideSubtitles(R.array.intro_slide_subtitles);
            setSlideImagePaddings(R.array.intro_slide_image_paddings);

            final IntroSlidesFragment introSlidesFragment = new IntroSlidesFragment();
            introSlidesFragment.setArguments(this.arguments);

            return introSlidesFragment;
        }
    }
}
