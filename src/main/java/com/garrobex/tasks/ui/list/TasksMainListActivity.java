/*
 * Task-specific list screen built on MainListActivity: most methods hand the shared base class the
 * task content URIs, MIME type, keys and resource ids, and createListFragment supplies the
 * TasksContentFragment that onCreate keeps as tasksListFragment. The options menu toggles whether
 * completed tasks are shown, keeping the fragment, the menu items and the hide_completed
 * preference in step, and deletes selected tasks. onPrepareOptionsMenu sets deleteEnabled whenever
 * the menu is prepared, and onOptionsItemSelected reads it. Whether the overflow menu is open is
 * tracked through onMenuOpened and onPanelClosed and survives recreation through the saved state.
 */
package com.garrobex.tasks.ui.list;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.garrobex.common.content.UriQuery;
import com.garrobex.common.ui.search.SearchDelegate;
import com.garrobex.common.ui.util.PermissionUtils;
import com.garrobex.common.ui.util.ThemeUtils;
import com.garrobex.common.log.Logger;
import com.garrobex.profile.ProfileUtils;
import com.garrobex.provider.tasks.TaskItemsContract;
import com.garrobex.provider.tasks.TasksContract;
import com.garrobex.tagging.TagUriUtils;
import com.garrobex.tasks.R;
import com.garrobex.tasks.helpers.Analytics;
import com.garrobex.tasks.ui.list.handlers.UndoDeleteHandler;
import com.garrobex.tasksnotes.ui.list.ItemInfo;
import com.garrobex.tasksnotes.ui.list.MainContentFragment;
import com.garrobex.tasksnotes.ui.list.MainListActivity;
import com.garrobex.tasksnotes.ui.list.SearchFilter;
import com.garrobex.tasksnotes.ui.list.TaskQueryManager;
import com.garrobex.tasksnotes.ui.list.TextCallback;
import com.garrobex.tasksnotes.ui.list.undo.AlertActionHandler;
import com.garrobex.tasksnotes.ui.util.PreferenceUtils;
import com.garrobex.tasksnotes.ui.util.TaskNotesUtils;
import com.garrobex.tasksnotes.ui.util.TelemetryUtils;

public class TasksMainListActivity extends MainListActivity {

    private boolean overflowMenuOpen;
    private Menu optionsMenu;
    private boolean deleteEnabled = true;
    private TasksContentFragment tasksListFragment;

    @Override
    protected MainContentFragment createListFragment() {
        return new TasksContentFragment();
    }

    @Override
    protected SearchDelegate createSearchPresenter(TextCallback textCallback, UriQuery uriQuery) {
        // Search filters on the primary_text column, the same column the task list adapter
        // highlights search text in.
        return new SearchFilter(uriQuery, "primary_text", textCallback);
    }

    @Override
    protected String getMimeType() {
        return "vnd.android.cursor.item/vnd.blackberry.task";
    }

    @Override
    protected Uri getContentUri() {
        return TasksContract.CONTENT_URI;
    }

    @Override
    protected Uri getTagsContentUri() {
        return TagUriUtils.getTagsUri(TaskItemsContract.CONTENT_URI);
    }

    @Override
    protected Uri getItemsUri() {
        return TaskItemsContract.CONTENT_URI;
    }

    @Override
    protected String getTagsSortOrder() {
        return "name";
    }

    @Override
    protected String getPresenterKey() {
        return "accountKey";
    }

    @Override
    protected String getTagsKey() {
        return "tags";
    }

    @Override
    public long getFilterLimit() {
        return 8L;
    }

    @Override
    protected int getStatusBarDarkColor() {
        return R.color.tasks_primary;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.tasks_primary_dark;
    }

    @Override
    protected int getListLoaderId() {
        return R.color.tasks_accent;
    }

    @Override
    protected int getAllItemsLabelRes() {
        return R.string.all_tasks;
    }

    @Override
    protected int getFetchLimit() {
        return R.string.local_tasks;
    }

    @Override
    protected int getMainContentRequest() {
        return R.drawable.ic_assignment_turned_in_grey600_24dp;
    }

    @Override
    protected int getAddAccountInfoRes() {
        return R.layout.dialog_tasks_add_account_info;
    }

    @Override
    protected AlertActionHandler createAlertHandler(
            TaskQueryManager queryManager,
            ItemInfo data,
            boolean f_group) {
        return new UndoDeleteHandler(
                this, this, queryManager, data, f_group);
    }

    @Override
    protected int getAccountsRequest() {
        return R.string.task_deleted;
    }

    @Override
    protected int getTagsRequest() {
        return R.string.titled_task_deleted;
    }


    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Request all the needed permissions
        PermissionUtils.requestPermissions(this);

        // The cast relies on createListFragment returning a TasksContentFragment; this field must
        // be set here because every menu callback dereferences it.
        tasksListFragment = (TasksContentFragment) getListFragment();

        // The stored hide_completed preference is pushed into the fragment only on a fresh start;
        // on recreation only the overflow flag is read back, under the key onSaveInstanceState
        // writes.
        if (savedInstanceState == null) {
            // this is a new instance
            boolean hideCompleted = PreferenceUtils.getBooleanPreference(this, "hide_completed", false);
            tasksListFragment.setHideCompleted(hideCompleted);
        } else {
            // this is restoring
            overflowMenuOpen = savedInstanceState.getBoolean("state_key_overflow_menu");
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.garrobex.tasksnotes.ui.list.MainListActivity#createItem(java.lang.String)
     */
    @Override
    protected void createItem(String text) {
        TelemetryUtils.logButtonClick("signature/new");

        // With no text, both the ContentValues and the extra key stay null, so the details screen
        // opens with nothing prefilled; with text, the subject travels under the task VALUES
        // extra.
        ContentValues values = null;
        if (text != null) {
            values = new ContentValues();
            values.put("subject", text);
        }

        TaskNotesUtils.startCreateDetailsActivity(
                this,
                getContentUri(),
                getMimeType(),
                ProfileUtils.getCurrentProfile(this),
                text == null ? null : "com.garrobex.task.extra.VALUES",
                values
        );
    }

    /**
     * Start the activity to display a help page.
     *
     * @param v The View that was clicked to trigger this handler
     */
    @Override
    public void onOpenHelp(View v) {
        super.onOpenHelp(v);

        Uri helpUri;
        try {
            Context context = getApplicationContext();
            // Uri.parse does not validate the string; only a missing viewer raises
            // ActivityNotFoundException, which is logged instead of crashing, and the help click
            // is sent to telemetry either way.
            helpUri = Uri.parse(context.getString(R.string.help_uri));
            startActivity(new Intent(Intent.ACTION_VIEW, helpUri));
        } catch (ActivityNotFoundException exc) {
            Logger.exception("TasksMainListActivity", exc, "Unable to open help activity");
        }
        TelemetryUtils.logButtonClick("drawer/help");
    }

    /**
     * Logs the add account action from the drawer.
     */
    @Override
    public void openAppSettings() {
        super.openAppSettings();
        TelemetryUtils.logButtonClick("drawer/add_account");
    }

    /**
     * @return the string resource shown once a task is saved
     */
    @Override
    protected int getToastMessageRes() {
        return R.string.task_saved;
    }

    /**
     * @see com.garrobex.tasksnotes.ui.list.MainListActivity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // isFinishing is false when the activity is destroyed only to be recreated, as on
        // rotation, so the analytics session ends only when the screen really closes.
        if (isFinishing()) {
            Analytics.endSession();
        }
        super.onDestroy();
    }

    /**
     * @see com.garrobex.tasksnotes.ui.list.MainListActivity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore whether the overflow menu was open before recreation.
        outState.putBoolean("state_key_overflow_menu", overflowMenuOpen);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onMenuOpened(int, android.view.Menu)
     */
    @Override
    public boolean onMenuOpened(int menuId, Menu menu) {
        // onPrepareOptionsMenu reads this flag to force a refresh while the overflow is showing;
        // onPanelClosed clears it.
        overflowMenuOpen = true;
        return super.onMenuOpened(menuId, menu);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPanelClosed(int, android.view.Menu)
     */
    @Override
    public void onPanelClosed(int menuId, Menu menu) {
        overflowMenuOpen = false;
        super.onPanelClosed(menuId, menu);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        if (!tasksListFragment.isSearching()) {
            getMenuInflater().inflate(R.menu.tasks_list_activity_menu, menu);
            // optionsMenu is stored in both branches; in search mode it holds a menu without the
            // task items, which is why onPrepareOptionsMenu checks isSearching before looking them
            // up.
            optionsMenu = menu;

            boolean hideCompleted = PreferenceUtils.getBooleanPreference(this, "hide_completed", false);
            // Menu visibility follows the saved preference, so onOptionsItemSelected must update
            // the preference and the fragment together to keep them in agreement.
            updateCompletedMenuItems(hideCompleted);
        } else {
            // no menus were added when we were in search mode so sub in instead the empty menu
            optionsMenu = menu;
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Update completed menu items.
     *
     * @param bHideFlag whether completed tasks are hidden
     */
    private void updateCompletedMenuItems(boolean bHideFlag) {
        // Exactly one of the two items is visible: with completed tasks hidden only the show item
        // appears, otherwise only the hide item; an item missing from the menu is skipped.
        MenuItem item = optionsMenu.findItem(R.id.menu_hide_completed);
        if (item != null) {
            item.setVisible(!bHideFlag);
        }
        item = optionsMenu.findItem(R.id.menu_show_completed);
        if (item != null) {
            item.setVisible(bHideFlag);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.menu_hide_completed:
                // Fragment, menu items and preference are changed together, so the list, the menu
                // and the next fresh start all agree.
                tasksListFragment.setHideCompleted(true);
                updateCompletedMenuItems(true);
                PreferenceUtils.setBooleanPreference(this, "hide_completed", true);
                TelemetryUtils.logButtonClick("menu/hide_completed");
                break;

            case R.id.menu_show_completed:
                tasksListFragment.setHideCompleted(false);
                updateCompletedMenuItems(false);
                PreferenceUtils.setBooleanPreference(this, "hide_completed", false);
                TelemetryUtils.logButtonClick("menu/show_completed");
                break;

            case R.id.menu_delete_completed:
                // deleteEnabled reflects the selection at the last onPrepareOptionsMenu, and the
                // selection is checked again now; after confirmDelete the selection is cleared.
                // The telemetry click is logged even when nothing is deleted.
                if (deleteEnabled && tasksListFragment.hasSelectedItems()) {
                    tasksListFragment.confirmDelete();
                    tasksListFragment.clearSelection();
                }
                TelemetryUtils.logButtonClick("menu/delete_completed");
                break;

            case R.id.commonui_search_menu_button:
                // Force redraw since we will be updating the items in onPrepareOptionsMenu
                invalidateOptionsMenu();
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!tasksListFragment.isSearching()) {
            // The item is taken from the stored optionsMenu, which onCreateOptionsMenu inflated
            // with the task items whenever not searching.
            MenuItem item = optionsMenu.findItem(R.id.menu_delete_completed);
            SpannableString updatedSpan = new SpannableString(item.getTitle());
            // The delete title uses the primary text colour when items are selected and the
            // secondary colour otherwise, so it looks disabled, and deleteEnabled records the same
            // choice for onOptionsItemSelected.
            if (tasksListFragment.hasSelectedItems()) {
                updatedSpan.setSpan(
                        new ForegroundColorSpan(ThemeUtils.getTextColourPrimary(this)),
                        0,
                        updatedSpan.length(),
                        0
                );
                deleteEnabled = true;
            } else {
                updatedSpan.setSpan(
                        new ForegroundColorSpan(ThemeUtils.getTextColourSecondary(this)),
                        0,
                        updatedSpan.length(),
                        0
                );
                deleteEnabled = false;
            }
            item.setTitle(updatedSpan);

            // The flag set in onMenuOpened limits this extra refresh to the time the overflow is
            // showing.
            if (overflowMenuOpen) {
                // Force redraw or else it is not updated
                refreshOptionsMenu();
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
