/*
 * Runs an abstract main-list screen with three required panes: a main list, a search header and a
 * drawer body. The panes are tied to presenters by their unique ids. createFragment or
 * restoreState assigns the fragments, and createDelegate hands each pane its presenter by
 * comparing ids. The drawer is fed by one loader-callbacks object that merges fixed rows, account
 * content, tags and settings rows into a single cursor. Fragment ids, the pending profile, the
 * multi-select flag and the subscribe flag go into the saved-state bundle, and restoreState reads
 * them back under the same keys. Subclasses supply the URIs, resources, loader ids and item
 * actions through the abstract hooks.
 */
package com.garrobex.tasksnotes.ui.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.Toast;

import com.garrobex.common.PlatformChecks;
import com.garrobex.common.content.UriQuery;
import com.garrobex.common.cursor.MergeCursor;
import com.garrobex.common.settings.OpenSourceLicensesActivity;
import com.garrobex.common.ui.activity.BaseActivity;
import com.garrobex.common.ui.delegate.Delegate;
import com.garrobex.common.ui.delegate.DelegateHost;
import com.garrobex.common.ui.list.ListFragment;
import com.garrobex.common.ui.loader.LoaderManagerWrapper;
import com.garrobex.common.ui.loader.ProfileCursorLoader;
import com.garrobex.common.ui.nag.NagUtils;
import com.garrobex.common.ui.search.SearchFragment;
import com.garrobex.common.ui.search.SearchDelegate;
import com.garrobex.common.ui.snackbar.SnackBarCallback;
import com.garrobex.common.ui.util.DeviceUtils;
import com.garrobex.common.ui.util.ProfileSelectDialogUtil;
import com.garrobex.common.utils.AboutLauncher;
import com.garrobex.common.log.Logger;
import com.garrobex.concierge.ConciergeState;
import com.garrobex.menu.MenuItemDetails;
import com.garrobex.profile.ProfileValue;
import com.garrobex.problems.ProblemReporter;
import com.garrobex.tasksnotes.ui.R;
import com.garrobex.tasksnotes.ui.accounts.AccountListCursorAdapter;
import com.garrobex.tasksnotes.ui.accounts.AccountsUiDelegate;
import com.garrobex.tasksnotes.ui.accounts.DrawerFooterFragment;
import com.garrobex.tasksnotes.ui.list.undo.AlertActionHandler;
import com.garrobex.tasksnotes.ui.util.AccountUtils;
import com.garrobex.tasksnotes.ui.util.ProfileEntry;
import com.garrobex.tasksnotes.ui.util.ProfileLoader;
import com.garrobex.tasksnotes.ui.util.ProfileManager;
import com.garrobex.tasksnotes.ui.util.TelemetryUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import w3.MainActivityRef;

/**
 * An activity that provides a sliding drawer containing the class's account
 * names.
 */
public abstract class MainListActivity extends BaseActivity implements DelegateHost.DelegateProvider,
        NagUtils.NagStateListener, ProfileSelectDialogUtil.ProfileSelectDialogHandler,
        MultiSelectHandler.SelectionListener  {
    /**
     * Each id is chosen once, when the class loads, and stays the same for the whole process.
     * DrawerCursorLoader tells tag results apart from item results only by comparing against
     * TAGS_LOADER_ID.
     */
    private static final int ITEMS_LOADER_ID = UUID.randomUUID().hashCode();
    private static final int TAGS_LOADER_ID = UUID.randomUUID().hashCode();

    /**
     * createFragment assigns these on a first start, and restoreState finds them again by tag
     * after recreation.
     */
    private MainContentFragment listFragment;
    private SearchFragment searchFragment;
    private ListFragment drawerFragment;
    private DrawerFooterFragment footerPresenter;

    /**
     * The pane fragments' unique ids. As strings they serve as fragment tags, and createDelegate
     * matches them to pick a presenter. They are saved and restored under the "f_*" keys.
     */
    private int mainContentId;
    private int searchId;
    private int drawerBodyId;
    private int drawerFooterId;

    /**
     * The presenters that createDelegate returns for the main content, search and drawer-body
     * panes.
     */
    private Delegate mainContentPresenter;
    private SearchDelegate searchPresenter;
    private AccountsUiDelegate drawerPresenter;
    private Toast toast;
    /**
     * Profile chosen in the profile-select dialog. It is held only until the add-account info
     * dialog is confirmed or cancelled, and it is saved by id across recreation.
     */
    private ProfileValue profile = null;
    /**
     * Mirrors the selection handler's state. It blocks type-to-search and disables navigation, and
     * it is saved so recreation restores it.
     */
    private boolean multiSelecting = false;
    /**
     * Whether the drawer shows the purchase row. onConciergeStateChanged sets it, and swapCursor
     * reads it when rebuilding the settings rows.
     */
    private boolean showSubscribe = false;

    protected MainContentFragment getListFragment() {
        return listFragment;
    }

    /**
     * Headless retained fragment that times how long one filter is viewed. At most one timed event
     * is open, held in filterTelemetry; null means none is running. onStart opens an event, a
     * profile change closes it and opens the next, and onStop closes it unless the activity is
     * only changing configuration.
     */
    public static class TelemetryFragment extends Fragment implements ProfileManager.ProfileListener {

        private TelemetryUtils.TelemetryEvent filterTelemetry;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Being retained lets the fragment, and its open event, outlive a rotation. Together
            // with the onStop check, the same event keeps running across the configuration change.
            this.setRetainInstance(true);
            ProfileManager profileManager = ProfileManager.getInstance();
            // Registers with the ProfileManager singleton, so every profile switch reaches
            // onProfileChanged.
            profileManager.addListener(this);
        }

        @Override
        public void onStart() {
            super.onStart();
            // This is a no-op while an event is already open, so an onStart after a configuration
            // change continues the existing event rather than opening a second one.
            startFilterTelemetry();
        }

        @Override
        public void onStop() {
            super.onStop();
            // Only stop the filter telemetry if the configuration is *not*
            // changing on the activity.
            if (!getActivity().isChangingConfigurations()) {
                stopFilterTelemetry();
            }
        }

        @Override
        public void onProfileChanged(ProfileEntry entry) {
            // Commit the current event and start the next
            stopFilterTelemetry();
            startFilterTelemetry();
        }

        private void startFilterTelemetry() {
            // The null guard keeps only one event open at a time.
            if (filterTelemetry == null) {
                String payload;
                // Maps the current profile's account type to a payload: "ALL_ITEMS_TYPE" gives
                // "none", "TAG_TYPE" gives "tag", and every other type gives "account".
                switch (AccountUtils.getAccountType(ProfileManager.getInstance().getCurrentProfile())) {
                    case "ALL_ITEMS_TYPE":
                        payload = "none";
                        break;
                    case "TAG_TYPE":
                        payload = "tag";
                        break;
                    default:
                        payload = "account";
                        break;
                }

                filterTelemetry = TelemetryUtils.startTimedEvent("filter", "viewed", payload);
            }
        }

        private void stopFilterTelemetry() {
            // The event is sent only if one is open. Clearing the field afterwards lets the next
            // start open a fresh event.
            if (filterTelemetry != null) {
                TelemetryUtils.sendTimedEvent(filterTelemetry);
            }

            filterTelemetry = null;
        }
    }

    /**
     * Builds the drawer adapter and one DrawerCursorLoader that serves both the items loader and
     * the tags loader. Whichever loader finishes, swapCursor merges the latest result of each into
     * the adapter.
     */
    private AccountsUiDelegate createPresenter(UriQuery query) {

        final AccountListCursorAdapter listAdapter = new AccountListCursorAdapter(this, getMainContentRequest(), getListLoaderId());

        final DrawerCursorLoader accountsCallbacks = new DrawerCursorLoader(this, listAdapter, TAGS_LOADER_ID);
        // Both ids share the same callbacks object. onCreateLoader branches on the id, so the tags
        // loader gets its own query and the items loader gets the superclass query.
        LoaderManagerWrapper.initActivityLoader(this, ITEMS_LOADER_ID, null, accountsCallbacks);
        LoaderManagerWrapper.initActivityLoader(this, TAGS_LOADER_ID, null, accountsCallbacks);

        return new AccountsUiDelegate(query, this, listAdapter, getPresenterKey(), getTagsKey());

    }

    /**
     * If no activity handles the intent, the failure is logged and not thrown.
     */
    public static void showOpenSourceLicenses(final Context context) {
        try {
            final Intent intent = new Intent(context, OpenSourceLicensesActivity.class);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.warn("MainListActivity", e, "Unable to find open source licenses activity.");
        }
    }

    /**
     * The URL comes from a string resource and is opened with ACTION_VIEW, so whichever app
     * handles that URI shows it.
     */
    public static void showTermsOfUse(final Context context) {
        final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(context.getString(R.string.commonui_tou_url)));
        context.startActivity(intent);
    }

    /**
     * Legal dialog with two buttons. Each button launches its page and then dismisses the dialog.
     */
    public static class LegalInfoDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final Activity context = getActivity();
            // The view is inflated with a null parent because the AlertDialog hosts it.
            final View details = LayoutInflater.from(context).inflate(R.layout.tasksnotesui_dialog_legal, null);
            final Button ossl = (Button) details.findViewById(R.id.tasksnotesui_dialog_legal_osl_button);
            ossl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOpenSourceLicenses(getActivity());
                    dismiss();
                }
            });
            final Button tos = (Button) details.findViewById(R.id.tasksnotesui_dialog_legal_tou_button);
            tos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTermsOfUse(getActivity());
                    dismiss();
                }
            });
            return new AlertDialog.Builder(context).setView(details).create();
        }
    }

    /**
     * Confirmation dialog shown before adding an account. The listener is held only in a field,
     * not in the arguments, so after recreation the host has to attach it again; restoreState does
     * this by finding the dialog by its tag.
     */
    public static class AddAccountInfoDialog extends DialogFragment {
        public interface AddAccountInfoListener {
            void onConfirmed(AddAccountInfoDialog dialog);
            void onCancelled(AddAccountInfoDialog dialog);
        }

        private AddAccountInfoListener listener = null;

        /**
         * The resource id goes into the arguments so it survives recreation. onCreateDialog passes
         * it to setView(int), so it must be a layout id.
         */
        public static AddAccountInfoDialog newInstance(int resId) {
            final AddAccountInfoDialog dialog = new AddAccountInfoDialog();
            final Bundle args = new Bundle();
            args.putInt("info_string_id", resId);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setView(getArguments().getInt("info_string_id"))
                    .setPositiveButton(R.string.commonui_add_account_add, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            onAddAccountConfirmed();
                        }
                    })
                    .setNegativeButton(R.string.commonui_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            onAddAccountCancelled();
                        }
                    })
                    .create();
        }

        public void setListener(AddAccountInfoListener listener) {
            this.listener = listener;
        }

        /**
         * With no listener attached, the button press does nothing beyond closing the dialog.
         */
        private void onAddAccountConfirmed() {
            if (listener != null) {
                listener.onConfirmed(this);
            }
        }

        private void onAddAccountCancelled() {
            if (listener != null) {
                listener.onCancelled(this);
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Mark the navigation drawer learned.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // This is written before super.onCreate, so the flag is already stored when the base class
        // initializes.
        prefs.edit().putBoolean("navigation_drawer_learned", true).apply();

        // Let the base activity perform its initialization
        super.onCreate(savedInstanceState);
        MainActivityRef.register(this);

        // From here on, listFragment and searchFragment must be non-null. After recreation
        // restoreState finds them by tag; otherwise only createFragment assigns them.
        if (savedInstanceState != null) {
            // Attempt to pull the child fragments out of the activity
            restoreState(savedInstanceState);
        } else {
            // The deep-link filter is applied only on a first creation, when there is no saved
            // state.
            handleFilterIntent();
        }

        listFragment.setSearchBar(searchFragment);
        listFragment.restoreState(savedInstanceState, this);

        // This activity is currently the presenter for the list fragment.
        mainContentPresenter = new Delegate() {};

        // The presenters are built only now because they take the list fragment's listeners and
        // controller.
        searchPresenter = createSearchPresenter(listFragment.getSearchListeners(), listFragment.getListController());

        drawerPresenter = createPresenter(listFragment.getListController());

        // Now that the drawer has been initialized, let it perform its own
        // state restoration.
        if (savedInstanceState != null) {
            drawerPresenter.restoreState(savedInstanceState);
        }

        // Set the colorPrimaryDark
        getWindow().setStatusBarColor(getResources().getColor(getStatusBarColor()));

        // The toast is created once, with the application context, and showToast reuses it.
        toast = Toast.makeText(getApplicationContext(), getToastMessageRes(), Toast.LENGTH_LONG);

        // Start collecting filtered list telemetry
        addTelemetryFragment();

        // This runs after searchFragment is set, because replaying the saved selection state
        // changes the search fragment's visibility.
        restoreMultiSelect(savedInstanceState);

        setupMenu();
    }

    /**
     * The fragment is looked up by its tag, so recreation reuses the retained instance rather than
     * adding a second one.
     */
    private void addTelemetryFragment() {
        String tag = "main_list_activity.f_telemetry";
        final TelemetryFragment telemetryFragment = (TelemetryFragment) getFragmentManager().findFragmentByTag(tag);
        if (telemetryFragment == null) {
            final TelemetryFragment newTelemetryFragment = new TelemetryFragment();
            getFragmentManager().beginTransaction().add(newTelemetryFragment, tag).commit();
        }
    }

    public void showToast() {
        toast.show();
    }

    /**
     * The create action uses the active search query as the default title. For example, with
     * "milk" typed in the search field, createItem receives "milk" and the search collapses.
     * Without an active search, it receives null.
     */
    private void setupMenu() {
        final ArrayList<MenuItemDetails> menu = new ArrayList<>();
        menu.add(new MenuItemDetails(R.id.action_create, null, R.string.commonui_action_create,
                R.drawable.tasksnotesui_ic_add_grey600_24dp) {
            @Override
            public boolean execute(Context context) {
                String defaultTitle = null;
                if (searchFragment.isActive()) {
                    defaultTitle = searchFragment.getQuery().toString();
                    searchFragment.collapseSearch();
                }
                createItem(defaultTitle);
                return true;
            }
        });
        addMenuItems(menu);
        // multiSelecting has already been restored by restoreMultiSelect, so navigation stays
        // disabled when the activity is recreated mid-selection.
        setNavigationEnabled(!multiSelecting);
        setFabIcon(R.drawable.tasksnotesui_ic_add_grey600_24dp);
        applyColors();
    }

    private void restoreMultiSelect(final Bundle savedInstanceState) {
        final MultiSelectHandler handler = listFragment.getSelectionManager();
        // Without a selection handler, no listener is added and the saved multi-select flag is not
        // replayed.
        if (handler != null ) {
            handler.addSelectionListener(this);
            if (savedInstanceState != null) {
                // Replaying the saved flag through onSelectionChanged brings navigation and search
                // visibility in line with it.
                onSelectionChanged(handler, savedInstanceState.getBoolean("main_list_activity.is_multi_selecting"));
            }
        }
    }

    private void applyColors() {
        Resources r = getResources();
        setStatusBarDarkColor(r.getColor(getStatusBarDarkColor()));
        setStatusBarColor(r.getColor(getStatusBarColor()));
    }

    public void onOpenHelp(View view) {
        closeDrawer();
    }

    /**
     * Logs distinct codes for each failure: 1 when the application is not a NagHost, 2 when it
     * yields no intent, and 3 when no activity handles the intent.
     */
    public void launchAddAccount() {
        Application app = getApplication();
        if (app instanceof NagUtils.NagHost) {
            try {
                final Intent nagIntent = NagUtils.createNagIntent(this, (NagUtils.NagHost) app);
                if (nagIntent != null) {
                    startActivity(nagIntent);
                } else {
                    Logger.error("MainListActivity", "Error code: %d", 2);
                }
            } catch (ActivityNotFoundException e) {
                Logger.warn("MainListActivity", e, "Error code: %d", 3);
            }
        } else {
            Logger.error("MainListActivity", "Cannot obtain intent. Error code: %d", 1);
        }
    }

    public void exploreMoreApps() {
        try {
            startActivity(NagUtils.createShowAppsIntent(getPackageName()));
        } catch (ActivityNotFoundException e) {
            Logger.warn("MainListActivity", e, "Unable to find explore more apps activity.");
        }
    }

    public void reportProblem() {
        try {
            startActivity(ProblemReporter.createReportIntent(this));
        } catch (ActivityNotFoundException e) {
            Logger.warn("MainListActivity", e, "Unable to find report problem activity.");
        }
    }

    private void restoreState(final Bundle savedInstanceState) {
        // Bundle.getInt returns 0 for a missing key. The ids are turned into tags with
        // String.valueOf, matching the tags that getPaneTag produces.
        mainContentId = savedInstanceState.getInt("f_main_content");
        searchId = savedInstanceState.getInt("f_main_search");
        drawerBodyId = savedInstanceState.getInt("f_drawer_body_id");
        drawerFooterId = savedInstanceState.getInt("f_drawer_footer_id");

        final FragmentManager fragmentManager = getFragmentManager();
        listFragment = (MainContentFragment) fragmentManager.findFragmentByTag(String.valueOf(mainContentId));
        searchFragment = (SearchFragment) fragmentManager.findFragmentByTag(String.valueOf(searchId));
        drawerFragment = (ListFragment) fragmentManager.findFragmentByTag(String.valueOf(drawerBodyId));

        // The key is present only if a profile was pending when the state was saved.
        if (savedInstanceState.containsKey("com.garrobex.extras.profile.id")) {
            profile = ProfileValue.forProfileId(savedInstanceState.getLong("com.garrobex.extras.profile.id"));
        }

        if (savedInstanceState.containsKey("main_list_activity.show_subscribe_button")) {
            showSubscribe = savedInstanceState.getBoolean("main_list_activity.show_subscribe_button");
        }

        // The dialog fragment survives recreation but its listener field does not, so the same
        // confirm and cancel handling is attached again.
        final AddAccountInfoDialog addAccountDialog =
                (AddAccountInfoDialog) getFragmentManager().findFragmentByTag("main_list_activity.f_add_account_info_dialog");

        if (addAccountDialog != null) {
            addAccountDialog.setListener(new AddAccountInfoDialog.AddAccountInfoListener() {
                @Override
                public void onConfirmed(AddAccountInfoDialog dialog) {
                    applyProfile();
                }

                @Override
                public void onCancelled(AddAccountInfoDialog dialog) {
                    cancelProfile();
                }
            });
        }
    }

    private void handleFilterIntent() {
        final Intent intent = getIntent();
        // Accepts data paths that end in "filter/<text>". For example, segments [..., "filter",
        // "groceries"] set the search query to "groceries". This is the same path shape that
        // SearchFilter builds with Uri.encode.
        if (intent == null || intent.getData() == null) {
            return;
        }
        List<String> segments = intent.getData().getPathSegments();
        int count = segments.size();
        // Paths with one segment or fewer, or whose second-to-last segment is not "filter", are
        // ignored.
        if (count <= 1 || !segments.get(count - 2).equals("filter")) {
            return;
        }

        String filter = segments.get(count - 1);
        searchFragment.setQuery(filter);
    }

    /**
     * Maps each pane id to its presenter. The footer gets null, and any other id goes to the list
     * fragment, which supplies delegates for its own children.
     */
    @Override
    public Delegate createDelegate(final int fragmentId) {
        if (fragmentId == mainContentId) {
            return mainContentPresenter;
        } else if (fragmentId == searchId) {
            return searchPresenter;
        } else if (fragmentId == drawerBodyId) {
            return drawerPresenter;
        } else if (fragmentId == drawerFooterId) {
            return null;
        }
        return listFragment.createDelegate(fragmentId);
    }

    @Override
    protected Fragment createFragment(PaneType pane) {
        DelegateHost fragment = null;
        // Only MainContent, Body and Header are handled. Any other pane gets null, which matches
        // the panes that isPaneRequired marks as required.
        switch (pane) {
            case MainContent:
                listFragment = createListFragment();
                mainContentId = listFragment.getUniqueId();
                fragment = listFragment;
                break;
            case Body:
                drawerFragment = new ListFragment();
                drawerBodyId = drawerFragment.getUniqueId();
                fragment = drawerFragment;
                break;
            case Header:
                searchFragment = new SearchFragment();
                searchFragment.setIconResId(R.drawable.tasksnotesui_ic_search_grey600_24dp);
                searchFragment.setInputType(EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES);
                searchId = searchFragment.getUniqueId();
                fragment = searchFragment;
                break;
        }
        return fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        final int unicodeLetter = event.getUnicodeChar();
        boolean handled = false;
        // Type-to-search: a printable key that is neither a combining accent nor whitespace goes
        // to the search field. For example, 'a' (97) passes, a space fails the whitespace test,
        // and keys with no character, such as arrows, return 0 and are skipped.
        if (unicodeLetter != 0 && (unicodeLetter & KeyCharacterMap.COMBINING_ACCENT) == 0 && !Character.isWhitespace(unicodeLetter)) {
            if (!multiSelecting) {
                // onKey is called with a null view.
                handled = searchFragment.onKey(null, keyCode, event);
            } else {
                // when multiselecting disable search
                handled = true;
            }
        }
        // Keys that are not consumed fall through to the default activity handling.
        return handled || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only call the activity handler
        return keyCode != KeyEvent.KEYCODE_BACK || super.onKeyUp(keyCode, event);

    }

    @Override
    protected String getPaneTag(PaneType pane) {

        // The tag stays empty until the pane's fragment exists. The tags are the id strings that
        // restoreState searches for after recreation.
        String tag = "";
        switch (pane) {
            case MainContent:
                if (listFragment != null) {
                    tag = String.valueOf(mainContentId);
                }
                break;
            case Body:
                if (drawerFragment != null) {
                    tag = String.valueOf(drawerBodyId);
                }
                break;
            case Header:
                if (searchFragment != null) {
                    tag = String.valueOf(searchId);
                }
                break;
            case Footer:
                if (footerPresenter != null) {
                    tag = String.valueOf(drawerFooterId);
                }
                break;
        }
        return tag;
    }

    @Override
    protected boolean isPaneRequired(PaneType pane) {
        switch (pane) {
            case MainContent:
            case Body:
            case Header:
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // prepareForSave runs before the superclass saves its state. Every key written below has
        // to match the one restoreState or restoreMultiSelect reads.
        prepareForSave();
        super.onSaveInstanceState(outState);
        outState.putInt("f_main_content", mainContentId);
        listFragment.saveMultiSelectState(outState);
        outState.putInt("f_main_search", searchId);
        outState.putInt("f_drawer_body_id", drawerBodyId);
        outState.putInt("f_drawer_footer_id", drawerFooterId);

        // Let the drawer presenter save its own state.
        drawerPresenter.saveState(outState);
        if (profile != null) {
            outState.putLong("com.garrobex.extras.profile.id", profile.profileId);
        }
        outState.putBoolean("main_list_activity.is_multi_selecting", multiSelecting);
        outState.putBoolean("main_list_activity.show_subscribe_button", showSubscribe);
    }

    @Override
    public void showSnackBar(final String message, final String action, final SnackBarCallback callback) {
        // Any callback that is not an AlertActionHandler throws, so every caller must pass an
        // undo-style handler.
        if (!(callback instanceof AlertActionHandler)) {
            throw new IllegalStateException("Only UndoDeleteHandler snackbars are currently supported");
        }

        super.showSnackBar(message, action, callback);
    }

    protected abstract MainContentFragment createListFragment();

    protected abstract SearchDelegate createSearchPresenter(TextCallback filterListener, UriQuery query);

    protected abstract AlertActionHandler createAlertHandler(TaskQueryManager queryManager, ItemInfo pendingDelete,
                                                             boolean deleted);

    protected abstract Uri getContentUri();

    protected abstract Uri getTagsContentUri();

    protected abstract Uri getItemsUri();

    protected abstract String getTagsSortOrder();

    protected abstract String getMimeType();

    protected abstract String getTagsKey();

    protected abstract String getPresenterKey();

    protected abstract int getFetchLimit();

    protected abstract long getFilterLimit();

    protected abstract int getAllItemsLabelRes();

    protected abstract int getToastMessageRes();

    protected abstract int getAddAccountInfoRes();

    protected abstract int getListLoaderId();

    protected abstract int getMainContentRequest();

    protected abstract int getStatusBarColor();

    protected abstract int getStatusBarDarkColor();

    protected abstract int getAccountsRequest();

    protected abstract int getTagsRequest();

    protected abstract void createItem(final String name);

    public void closeDrawer() {
        setDrawerOpen(false);
    }

    /**
     * Returns the handler that hides the item while its undo snackbar shows and deletes it unless
     * the delete is undone.
     */
    public AlertActionHandler deleteItem(final TaskQueryManager queryManager, final ItemInfo item,
                                         final boolean deleteAllInstances) {
        return createAlertHandler(queryManager, item, deleteAllInstances);
    }

    /**
     * The drawer's pending selection can be applied only once the content views exist.
     */
    @Override
    protected void onContentReady(View root) {
        super.onContentReady(root);
        drawerPresenter.applyPendingSelection();
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then the active search, and only after that falls to the
        // default behaviour.
        if (isDrawerOpen()) {
            closeDrawer();
        } else if (searchFragment.isActive()) {
            searchFragment.collapseSearch();
        } else {
            super.onBackPressed();
        }
    }

    protected void clearSearch() {
        if (searchFragment != null) {
            searchFragment.collapseSearch();
        }
    }

    @Override
    public void onSelectionChanged(MultiSelectHandler selection, boolean multiSelecting) {
        // Hides search and disables navigation while items are selected. onKeyDown also checks
        // this flag, so typed characters are swallowed during multi-select.
        this.multiSelecting = multiSelecting;
        // disable navigation when we multi-select
        setNavigationEnabled(!this.multiSelecting);
        searchFragment.setVisibility(this.multiSelecting ? View.GONE : View.VISIBLE);
    }

    public void openAppSettings() {
        closeDrawer();
        // The selected profile comes back through onProfileSelected.
        ProfileSelectDialogUtil.showProfileSelectDialog(this, 0);
    }


    public void showLegalInfo() {
        final DialogFragment legalDialog = new LegalInfoDialog();
        // A new dialog is created on every call, and each one is dismissed by its own buttons.
        legalDialog.show(getFragmentManager(), "main_list_activity.f_legal_info_dialog");
    }

    public void showAboutApp() {
        AboutLauncher.showAbout(getApplicationContext());
    }

    @Override
    public void onProfileSelected(ProfileValue profile) {
        Logger.info("MainListActivity", "Profile selected: %d", profile.profileId);
        // The profile is kept until the dialog answers. Confirming passes it to applyProfile for
        // insertion, and cancelling clears it; either way, profile ends up null.
        this.profile = profile;
            final AddAccountInfoDialog dialog = AddAccountInfoDialog.newInstance(getAddAccountInfoRes());
            dialog.setListener(new AddAccountInfoDialog.AddAccountInfoListener() {
                @Override
                public void onConfirmed(AddAccountInfoDialog dialog) {
                    applyProfile();
                }

                @Override
                public void onCancelled(AddAccountInfoDialog dialog) {
                    cancelProfile();
                }
            });
            // This is the tag restoreState searches for to reattach the listener after recreation.
            dialog.show(getFragmentManager(), "main_list_activity.f_add_account_info_dialog");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 goes to a fresh DetailsResultHandler built with the list controller and
        // the subclass request codes, and 1024 goes to NagUtils. Any other code is ignored after
        // the superclass call.
        switch (requestCode) {
            case 1:
                (new DetailsResultHandler(this, listFragment.getListController(), getAccountsRequest(), getTagsRequest())).onActivityResult(requestCode, resultCode, data);
                break;
            case 1024:
                NagUtils.handleActivityResult(this, requestCode, resultCode, data);
                break;
            default:
                break;
        }
    }

    private void applyProfile() {
        // Shows account insertion for the pending profile. The field is then cleared so a later
        // confirmation cannot reuse it.
        com.garrobex.common.ui.util.AccountUtils.showAccountInsert(this, profile);
        profile = null;
    }

    private void cancelProfile() {
        profile = null;
    }

    @Override
    public void onConciergeStateChanged(ConciergeState newStatus) {
        // Skipped entirely when either device or platform check matches. In that case the drawer
        // never offers the purchase row.
        if (!DeviceUtils.isBlackBerryDevice()) {
            if (!PlatformChecks.isApperianHijackPresent()) {
                // NOT_PAID and TRIAL both count as trial, and every other state does not.
                boolean isTrial = newStatus == ConciergeState.NOT_PAID || newStatus == ConciergeState.TRIAL;
                // The loader is poked only when the flag actually changes. onContentChanged
                // reloads the items, and the next swapCursor adds or drops the purchase row.
                if (isTrial != showSubscribe) {
                    showSubscribe = isTrial;
                    Loader loader = getLoaderManager().getLoader(ITEMS_LOADER_ID);
                    if (loader != null) {
                        loader.onContentChanged();
                    }
                }
            }
        }
    }

    /**
     * Keeps the latest cursor from each of the two loaders. Every delivery rebuilds the whole
     * drawer from four parts: fixed header rows, account content, tags and settings.
     */
    private final class DrawerCursorLoader extends ProfileLoader.AdapterProfileLoaderCallbacks {

        private final int tagsLoaderId;
        private final Context mContext;

        private Cursor contentCursor = null;
        private Cursor tagsCursor = null;

        private DrawerCursorLoader(Context context, CursorAdapter adapter, int tagsLoaderId) {
            // The filter limit goes to the superclass constructor, and the fetch limit to
            // setTitleResId.
            super(context, adapter, getFilterLimit());
            mContext = context;
            this.tagsLoaderId = tagsLoaderId;
            setTitleResId(getFetchLimit());
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The tags query reads only the "name" column. Its notify URI is the items URI, so a
            // change to the items also reloads the tags.
            return id == tagsLoaderId ?
                    new ProfileCursorLoader.Builder<>(mContext, getTagsContentUri())
                            .setProjection(new String[] {"name"})
                            .setSortOrder(getTagsSortOrder())
                            .setNotifyUri(getItemsUri())
                            .build() :
                    super.onCreateLoader(id, args);
        }

        @Override
        protected void swapCursor(int id, Cursor data) {

            // Stores the new cursor for its source and keeps the other source's last cursor, so
            // the merge always pairs the most recent of each.
            if (id == tagsLoaderId) {
                tagsCursor = data;
            } else {
                contentCursor = data;
            }
            final MatrixCursor accounts = new MatrixCursor(AccountUtils.ACCOUNT_COLUMNS);
            // The header part is always present: an "all items" row, a divider and the accounts
            // label row.
            accounts.addRow(AccountUtils.createRow(AccountUtils.ALL_ITEMS_TYPE_ID,
                    getString(getAllItemsLabelRes()), "ALL_ITEMS_TYPE"));

            accounts.addRow(AccountUtils.createDividerRow());
            accounts.addRow(AccountUtils.createRow(AccountUtils.ACCOUNTS_LABEL_ADD_TYPE_ID,
                    getString(R.string.tasksnotesui_accounts), "ACCOUNTS_LABEL_TYPE_ADD"));

            final MatrixCursor tags = new MatrixCursor(AccountUtils.ACCOUNT_COLUMNS);
            // The tags section, with its divider and label, appears only when the tags cursor has
            // at least one row. With no tags, this part is empty and adds nothing.
            if (tagsCursor != null && tagsCursor.getCount() != 0) {
                tags.addRow(AccountUtils.createDividerRow());
                tags.addRow(AccountUtils.createRow(AccountUtils.TAGS_LABEL_TYPE_ID,
                        getString(R.string.tasksnotesui_tags), "TAGS_LABEL_TYPE"));
                AccountUtils.addTagRows(tags, tagsCursor);
            }

            final MatrixCursor settings = new MatrixCursor(AccountUtils.ACCOUNT_COLUMNS);
            settings.addRow(AccountUtils.createDividerRow());
            settings.addRow(AccountUtils.createRow(AccountUtils.HELP_TYPE_ID,
                    getString(R.string.tasksnotesui_open_help_documentation), "HELP_TYPE"));
            settings.addRow(AccountUtils.createRow(AccountUtils.LEGAL_TYPE_ID,
                    getString(R.string.commonui_legal_label), "LEGAL_TYPE"));
            // The rate row is added only when no permission check is needed.
            if (!DeviceUtils.isPermissionCheckNeeded()) {
                settings.addRow(AccountUtils.createRow(AccountUtils.RATE_TYPE_ID,
                        getString(R.string.commonui_rate_app), "RATE_TYPE"));
            }
            // The purchase row follows the showSubscribe flag, so it is present only while the
            // concierge state counts as trial.
            if (showSubscribe) {
                settings.addRow(AccountUtils.createRow(AccountUtils.TYPE_514841930_ID,
                        getString(R.string.commonui_purchase_app), "514841930_TYPE"));
            }
            // The report-problem and explore-apps rows are added only when both device and
            // platform checks are negative. This is the same test that gates showSubscribe.
            if (!DeviceUtils.isBlackBerryDevice() && !PlatformChecks.isApperianHijackPresent()) {
                settings.addRow(AccountUtils.createRow(AccountUtils.REPORT_PROBLEM_TYPE_ID,
                        getString(R.string.commonui_report_problem), "REPORT_PROBLEM_TYPE"));
                settings.addRow(AccountUtils.createRow(AccountUtils.EXPLORE_MORE_APPS_TYPE_ID,
                        getString(R.string.commonui_explore_other_apps), "EXPLORE_MORE_APPS_TYPE"));
            }
            // The merged order is fixed: header rows, then account content, then tags, then
            // settings. The adapter therefore sees one cursor whichever loader fired.
            super.swapCursor(id, new MergeCursor(new Cursor[] {accounts, contentCursor, tags, settings}));
        }
    }
}
