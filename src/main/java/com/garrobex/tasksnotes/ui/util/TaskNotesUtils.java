package com.garrobex.tasksnotes.ui.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.datetimepicker.time.TimePickerDialog;
import com.garrobex.common.content.query.ContentQuery;
import com.garrobex.common.content.query.QueryBuilder;
import com.garrobex.common.content.query.condition.Condition;
import com.garrobex.common.ui.contenteditor.ContentEditorView;
import com.garrobex.common.ui.datepicker.DatePickerDialogFragment;
import com.garrobex.common.ui.loader.ResolverWrapper;
import com.garrobex.common.ui.snackbar.SnackBarDisplayer;
import com.garrobex.common.ui.util.Preconditions;
import com.garrobex.common.ui.util.ThemeUtils;
import com.garrobex.common.log.Logger;
import com.garrobex.common.util.TextFormatter;
import com.garrobex.profile.ProfileUtils;
import com.garrobex.profile.ProfileValue;
import com.garrobex.provider.ProviderUris;
import com.garrobex.provider.contract.Accounts;
import com.garrobex.tasksnotes.ui.R;
import com.garrobex.tasksnotes.ui.details.BaseDetailsActivity;
import com.garrobex.tasksnotes.ui.list.ItemInfo;
import com.garrobex.tasksnotes.ui.list.undo.AlertActionHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Common utility methods.
 */
public final class TaskNotesUtils {
    public static final CharSequence SEPARATOR = ";";
    /**
     * Any run of CR/LF characters collapses to one space: "a\r\n\nb" becomes "a b".
     */
    private static final Pattern NEWLINE_PATTERN = Pattern.compile("[\r\n]+");
    private static ProfileInfo cachedDefaultProfile = null;

    private TaskNotesUtils() {}

    private static ProfileInfo getDefaultProfile(final Context context) {
        // Computed on the first call and reused afterwards, regardless of the context passed
        // later. Item and account ids are 0.
        if (cachedDefaultProfile == null) {
            cachedDefaultProfile = new ProfileInfo(ProfileUtils.getCurrentProfile(context), 0, 0);
        }
        return cachedDefaultProfile;
    }

    /*
     * Sets the text of the TextView with the column content of Cursor
     */
    public static void setTextFromCursor(
            final Cursor cursor, final String columnName, final TextFormatter formatter, final TextView textView) {
        final String res;
        final int index = cursor.getColumnIndex(columnName);
        final String text;

        // A missing column is treated like an empty value.
        if (index > -1) {
            text = cursor.getString(index);
        } else {
            text = "";
        }

        res = formatter.getFilter();

        // Blank text clears the view but leaves its visibility as it was. Only non-blank text
        // forces it visible.
        if (null == text || text.trim().isEmpty()) {
            textView.setText("");
        } else {
            textView.setVisibility(View.VISIBLE);
            // Without a filter, the raw text is shown with its line breaks. With a filter, line
            // breaks are flattened before formatting.
            if (res == null || res.isEmpty()) {
                textView.setText(text);
            } else {
                final CharSequence newText = NEWLINE_PATTERN.matcher(text).replaceAll(" ");
                textView.setText(formatter.format(newText));
            }
        }
    }

    public static void editCursorItem(final Object object, final Context context, final Class activityClass) {
        // Any failure is logged and swallowed, so the caller gets no signal when the edit screen
        // cannot be launched.
        if (object instanceof Cursor) {
            try {
                final Cursor cursor = (Cursor) object;

                final String uriStr = cursor.getString(cursor.getColumnIndex("uri"));
                final String mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
                final ProfileValue profile = ProfileUtils.getProfile(context, cursor);

                launchEditActivity(context, uriStr, mimeType, profile);

            } catch (final Exception ex) {
                Logger.error("TaskNotesCommon", "error editting cursor item: %s", ex.toString());
            }
        } else {
            Logger.error("TaskNotesCommon", "editCursorItem expects a Cursor object: %s", object.toString());
        }
    }

    /**
     * Launch edit activity for a given itemUri.
     *
     * @param context  the context to start edit activity from.
     * @param itemUri  the uri of the item to edit
     * @param mimeType the mime type associated with the uri
     * @param profile  the profile to run in
     */
    public static void launchEditActivity(final Context context, final String itemUri, final String mimeType,
            final ProfileValue profile) {
        Logger.info("TaskNotesCommon", "editCursorItem %s", itemUri.toString());

        final Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(Uri.parse(itemUri), mimeType);

        ProfileUtils.putProfile(intent, profile);
        // The cast requires context to be an Activity. The request code is 1.
        ProfileUtils.startActivityForResult((Activity) context, profile, intent, 1, null);
    }

    public static void startCreateDetailsActivity(final Context context, final Uri uri, final String mimeType,
            final ProfileValue profile, final String extraName, final ContentValues extraValues) {
        Logger.info("TaskNotesCommon", "startCreateDetailsActivity %s", uri.toString());

        final Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setDataAndType(uri, mimeType);

        // The extra is added only when both a name and a non-empty set of values are supplied.
        if ((extraValues != null) && (extraName != null) && (extraValues.size() > 0)) {
            intent.putExtra(extraName, extraValues);
        }

        ProfileUtils.putProfile(intent, profile);
        ProfileUtils.startActivity(context, profile, intent);
    }

    /**
     * Deletes one or more items from TasksNotes Provider.
     *
     * @param context             the context to use for resolver access.
     * @param deletionUri         the uri of the items to delete.
     * @param itemsToDeleteInfoes the items to delete.
     */
    public static void deleteItems(final Context context, final Uri deletionUri, final ArrayList<ItemInfo> itemsToDeleteInfoes) {

        Preconditions.requireNonNullWithMessage(context, "Context is null");
        Preconditions.requireNonNullWithMessage(deletionUri, "Delete uri is null");
        Preconditions.requireNonNullWithMessage(itemsToDeleteInfoes, "Items to delete is null");

        if (itemsToDeleteInfoes.size() > 0) {
            // One delete is issued per profile, because each ResolverWrapper call targets a single
            // profile.
            final HashMap<Long, ArrayList<String>> groups = TaskNotesUtils.groupByProfile(itemsToDeleteInfoes);

            for (final Map.Entry<Long, ArrayList<String>> entry : groups.entrySet()) {
                final long profileId = entry.getKey();
                final ArrayList<String> itemIds = entry.getValue();

                final String[] ids = TaskNotesUtils.toStringArray(itemIds);
                final String selection = TaskNotesUtils.buildIdSelection(ids.length);
                Logger.debug("TaskNotesCommon", "selection=%s\nargs=%s", selection, Arrays.toString(ids));

                final ProfileValue profile = ProfileValue.forProfileId(profileId);
                // The ids are passed as selection arguments, matched one-to-one with the "?"
                // placeholders from buildIdSelection.
                final int deletedItems = ResolverWrapper.delete(context, profile, deletionUri, selection, ids);

                // A profile whose delete removes nothing is only logged. The remaining profiles
                // are still processed.
                if (deletedItems <= 0) {
                    Logger.error("TaskNotesCommon", "Failed to delete items. Uri:%s;Profile:%d", deletionUri.toString(), entry.getKey());
                }
            }
        }
    }

    /**
     * Groups the IDs per profile from an list of ItemInfo objects.
     *
     * @param idInfoes the ItemInfo objects to group by profile.
     * @return returns a Map with the profile IDs as key and an list of item IDs as value.
     */
    static HashMap<Long, ArrayList<String>> groupByProfile(final ArrayList<ItemInfo> idInfoes) {

        final HashMap<Long, ArrayList<String>> profileToIds = new HashMap<>();
        for (final ItemInfo ii : idInfoes) {

            // Ids keep input order within each profile. They are stored as strings so they can be
            // used directly as selection arguments.
            final long profileId = ii.profile.profileId;
            final ArrayList<String> ids;
            if (!profileToIds.containsKey(profileId)) {
                ids = new ArrayList<>();
            } else {
                ids = profileToIds.get(profileId);
            }
            ids.add(String.valueOf(ii.id));
            profileToIds.put(profileId, ids);
        }
        return profileToIds;
    }

    /**
     * Groups the IDs of a list of {@link com.garrobex.tasksnotes.ui.list.ItemInfo} by account ID.
     *
     * @param idInfoes The {@link com.garrobex.tasksnotes.ui.list.ItemInfo} to group by account.
     * @return A Map with the account IDs (as keys) and an ArrayList of item IDs (as values). It is guaranteed that
     * each value in the map is a {@code ArrayList<String>} containing one or more elements.
     */
    public static Map<String, List<String>> groupByAccount(final List<ItemInfo> idInfoes) {
        // Preconditions
        Preconditions.requireNonNullWithMessage(idInfoes, "List of items cannot be null.");

        // For each itemInfo, add to the list for that account.
        final Map<String, List<String>> accountToItemIds = new HashMap<>();
        for (final ItemInfo info : idInfoes) {
            // Null entries are skipped with a warning, so every list in the result holds at least
            // one id.
            if (info != null) {
                // Account ids are used as string keys.
                final String accountId = String.valueOf(info.accountId);
                final String itemId = String.valueOf(info.id);

                if (!accountToItemIds.containsKey(accountId)) {
                    // Create a new list for this account.

                    final List<String> itemIds = new ArrayList<>();
                    itemIds.add(itemId);
                    accountToItemIds.put(accountId, itemIds);
                } else {
                    // Add to existing list.
                    accountToItemIds.get(accountId).add(itemId);
                }
            } else {
                Logger.warn("TaskNotesCommon", "Ignoring attempt to group a null item by account.");
            }
        }
        return accountToItemIds;
    }

    /**
     * Builds the selection String for a entity uri.
     *
     * @param countIds the amount of IDs to add to the selection
     * @return the selection for the entity uri.
     */
    public static String buildIdSelection(final int countIds) {
        final String selection;
        final int count = countIds;
        // For countIds 3, repeatString(",?", 2) gives ",?,?" and the selection is "_id IN
        // (?,?,?)". countIds must be at least 1: 0 makes the count -1, and the negative
        // StringBuilder capacity throws.
        final int endIndex = count - 1;
        final String pattern = ",?";
        final String base = repeatString(pattern, endIndex);
        final String firstId = "?";

        // Locale.US keeps the result independent of the device locale.
        selection = String.format(
                Locale.US, "%s IN (%s)", "_id", firstId + base);
        return selection;
    }

    /**
     * Repeats a string the given number of times.
     */
    private static String repeatString(final String pattern, final int count) {
        // A count of 0 yields an empty string.
        final StringBuilder builder = new StringBuilder(pattern.length() * count);
        for (int i = count; i > 0; i--) {
            builder.append(pattern);
        }
        return builder.toString();
    }

    /**
     * Convenience method, creates a new string array from a given string arraylist.
     *
     * @param list the arraylist to use for the creation of the array.
     * @return Returns a new string array containing the values of the ArrayList.
     */
    private static String[] toStringArray(final ArrayList<String> list) {
        final String[] array;
        array = list.toArray(new String[list.size()]);
        return array;
    }

    /**
     * Check whether a given {@code BaseDetailsActivity} was launched by this application or by the
     * infrastructure package.
     * @param activity The detail screen to hit.
     * @return {@code true} if this caller is allowed to make changes to the given details screen.
     */
    public static boolean isCallerAllowed(final BaseDetailsActivity activity) {
        // Preconditions
        Preconditions.requireNonNullWithMessage(activity, "Details activity cannot be null.");

        // If this caller is the app itself, or the infrastructure package, permit edits.
        final String callingPackage = activity.getCallingPackage();
        // getCallingPackage is null when the activity was not started for a result, so such
        // launches are never allowed. Both comparisons call equals on a non-null receiver, so a
        // null calling package does not throw.
        return ((activity.getPackageName().equals(callingPackage)) || ("com.garrobex.infrastructure".equals(callingPackage)));
    }

    /**
     * Extract information from a popup editor to an intent. This is usually done as an extra.
     * @param intent The intent to add stuff to.
     * @param popupEditorFragment The editor from which the stuff should be derived.
     * @param accountKey The column name of the account ID in the editor's values.
     * @param subjectKey The column name of the subject in the editor's values.
     */
    public static void putEditorExtras(final Intent intent, final ContentEditorView popupEditorFragment, final String accountKey,
            final String subjectKey) {
        // Preconditions
        Preconditions.requireNonNullWithMessage(intent, "Intent cannot be null.");
        Preconditions.requireNonNullWithMessage(popupEditorFragment, "Editor cannot be null.");
        Preconditions.requireNonNullWithMessage(accountKey, "Account column name cannot be null.");
        Preconditions.requireNonNullWithMessage(subjectKey, "Subject column name cannot be null.");

        // Pull info out of the editor.
        final ContentValues contentValues = new ContentValues();
        // The editor's values are read into a scratch ContentValues. Nothing is written back to
        // the editor.
        popupEditorFragment.collectValues(contentValues);

        /**
         *  Put the account, subject, profile and URI into the intent.
         */
        intent.putExtra("key_extra_account_id", contentValues.getAsLong(accountKey));
        intent.putExtra("key_extra_subject", contentValues.getAsString(subjectKey));
        intent.putExtra("key_extra_profile", popupEditorFragment.getProfile());
        intent.putExtra("key_extra_uri", popupEditorFragment.getUpdateUri());
    }

    /**
     * Like {@link #showUndoSnackbar(android.content.Context, AlertActionHandler, String)}, but
     * takes a subject and creates an appropriate message with it
     * within the string resource provided.
     *
     * @param context  The context of the snack bar.
     * @param snackbarActionAlertListener  Undo implementation.
     * @param subject           The subject of the task / event.
     * @param idNullCase        A string resource to use if {@code subject} is null.
     * @param idValidCase       A string resource which can be formatted with {@code subject} if a subject is available.
     */
    public static void showSnackbarFormatted(final Context context, final AlertActionHandler snackbarActionAlertListener
            , final String subject, final int idNullCase, final int idValidCase) {
        final String text = formatSnackbarText(subject, context, idNullCase, idValidCase);
        showUndoSnackbar(context, snackbarActionAlertListener, text);
    }

    /**
     * Show a bulk delete Undo snackbar. This uses the plurals capability
     * to format a message such as 'x items deleted' where x is an integer.
     *
     * @param context                     The context to display the snackbar from.
     * @param snackbarActionAlertListener The listener to take undo actions.
     * @param numberOfItems               The number of items deleted (used as a plural quantifier).
     */
    public static void showItemsDeletedSnackbar(final Context context
            , final AlertActionHandler snackbarActionAlertListener, final int numberOfItems) {

        final Resources resources = context.getResources();
        // numberOfItems is passed twice: once to pick the plural form and once as the format
        // argument. A value of 3 selects and fills the form for three items.
        final String text = resources.getQuantityString(R.plurals.tasksnotesui_items_deleted, numberOfItems
                , numberOfItems);
        showUndoSnackbar(context, snackbarActionAlertListener, text);
    }
    
    /**
     * A convenience method to display a single action snack bar notifying the user of an event and giving them an option to undo the action.
     *
     * @param context                     The context of the snack bar.
     * @param snackbarActionAlertListener Undo implementation.
     * @param text                        The text to display in the snack bar.
     */
    public static void showUndoSnackbar(final Context context, final AlertActionHandler snackbarActionAlertListener, final String text) {

        // context must itself implement SnackBarDisplayer. Anything else throws
        // IllegalArgumentException here rather than failing at the cast below.
        if (!(context instanceof SnackBarDisplayer) || snackbarActionAlertListener == null || text == null) {
            throw new IllegalArgumentException(
                    "Arguments to this method should not be null. Context should be an instance of ISnackbarController.");
        }

        final SnackBarDisplayer snackBarDisplayer = (SnackBarDisplayer) context;
        snackBarDisplayer.showSnackBar(text, context.getResources().getString(R.string.tasksnotesui_undo),
                snackbarActionAlertListener);
    }

    /**
     * Returns a formatted string for display in the text containing the item's name within a
     * standard string resource. If the item's name is null or empty, then an alternate string
     * resource will be used instead.
     *
     * @param itemName             The name of the item to format & display.
     * @param context              The context.
     * @param defaultStringResID   The string resource id to use if the item has no name.
     * @param formatNameStringResID The string resource id which should contain formatting for the item
     *                             name.
     * @return A formatted string (if item name valid) or default message.
     */
    private static String formatSnackbarText(final String itemName, final Context context,
            final int defaultStringResID, final int formatNameStringResID) {
        // Preconditions
        Preconditions.requireNonNullWithMessage(context, "Context must not be null");

        // If itemName is not null or empty, append the string resource.
        final String returnString;

        /*
         * Limit the item name to 60 chars
         */
        final String trimmedItemName;
        if (itemName != null) {
            final int maxStringLength = 60;
            // Names longer than 60 characters are cut to 60 and get "...", so the shown name is at
            // most 63 characters. A 75-character name shows its first 60 followed by "...".
            trimmedItemName = itemName.length() > maxStringLength ? itemName.substring(0, maxStringLength) + "..." : itemName;
        } else {
            trimmedItemName = null;
        }

        // An empty name takes the default message, just like a null one.
        if ((trimmedItemName == null) || trimmedItemName.isEmpty()) {
            returnString = context.getString(defaultStringResID);
        } else {
            final String formatString = context.getString(formatNameStringResID);
            // The format resource needs one placeholder for the name. String.format uses the
            // default locale here.
            returnString = String.format(formatString, trimmedItemName);
        }

        return returnString;
    }

    public static ProfileInfo getProfileInfo(final int type, final long accountId, final Context context) {
        ProfileInfo info;

        // accountId 0 skips the query entirely. -1 queries by type alone and takes the first
        // matching account. Any other value also filters on account_id.
        if (accountId == 0) {
            info = getDefaultProfile(context);
        } else {
            // Create a content query
            final QueryBuilder queryBuilder = new QueryBuilder();
            queryBuilder.where(Condition.equal("type", type));
            if (accountId != -1) {
                queryBuilder.where(Condition.equal("account_id", accountId));
            }
            queryBuilder.addColumns("type");
            final ContentQuery ContentQuery = queryBuilder.build();

            final Cursor cursor
                    = ResolverWrapper.query(context, ProviderUris.forQuery(Accounts.CONTENT_URI), PROJECTION,
                    ContentQuery.getSelection(), ContentQuery.getSelectionArgs(),
                    ContentQuery.getSortOrder());

            if (cursor != null) {
                try {
                    // Only the first row is used. itemId is that account row's _id narrowed to
                    // int.
                    if (cursor.moveToFirst()) {
                        final ProfileValue profile = ProfileUtils.getProfile(context, cursor);
                        final long resultAccountId = cursor.getLong(cursor.getColumnIndex("account_id"));
                        final int resultItemId = cursor.getInt(cursor.getColumnIndex("_id"));
                        info = new ProfileInfo(profile, resultItemId, resultAccountId);
                    } else {
                        // No matching account falls back to the cached default profile with ids 0;
                        // so does a null cursor below.
                        info = getDefaultProfile(context);
                    }
                } finally {
                    cursor.close();
                }
            } else {
                info = getDefaultProfile(context);
            }
        }

        return info;
    }

    public static void showDatePicker(final Activity activity, final long milli, final DatePickerDialogFragment.DateSetListener listener, final String tag) {

        final GregorianCalendar calendar = new GregorianCalendar();
        // A non-positive time means the current date.
        if (milli > 0) {
            calendar.setTimeInMillis(milli);
        }

        final DatePickerDialogFragment dpdf = new DatePickerDialogFragment();
        dpdf.setOnDateSetListener(listener);
        // Calendar.MONTH is zero-based, so January is passed as 0.
        dpdf.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        final FragmentManager fragmentManager = activity.getFragmentManager();
        if (!dpdf.isAdded()) {
            dpdf.show(fragmentManager, tag);
        }
    }

    public static void attachDatePickerListener(final Activity activity, final DatePickerDialogFragment.DateSetListener listener, final String tag) {

        // Reconnects the listener to a date picker already registered under tag. Nothing happens
        // when there is none or the fragment is of another type.
        final FragmentManager fragmentManager = activity.getFragmentManager();
        final Fragment fragment = fragmentManager.findFragmentByTag(tag);
        DatePickerDialogFragment dpdf = null;
        if (fragment instanceof DatePickerDialogFragment) {
            dpdf = (DatePickerDialogFragment) fragment;
            if (dpdf != null) {
                dpdf.setOnDateSetListener(listener);
            }
        }
    }

    public static void attachTimePickerListener(final Activity activity, final TimePickerDialog.OnTimeSetListener listener, final String tag) {

        final FragmentManager fragmentManager = activity.getFragmentManager();
        final Fragment f = fragmentManager.findFragmentByTag(tag);
        // Reconnects the listener to a time picker already registered under tag. Nothing happens
        // when there is none or the fragment is of another type.
        if (f instanceof TimePickerDialog) {
            final TimePickerDialog timePickerDialog =  (TimePickerDialog) f;
            timePickerDialog.setOnTimeSetListener(listener);
        }
    }

    public static void showTimePicker(final Activity activity, final long milli, final TimePickerDialog.OnTimeSetListener listener, final String tag) {

        final GregorianCalendar calendar = new GregorianCalendar();
        if (milli > 0) {
            calendar.setTimeInMillis(milli);
        }
        // The 12- or 24-hour display follows the device setting.
        final TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(listener,
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(activity));
        timePickerDialog.setThemeDark(ThemeUtils.isDefaultProfile(activity));

        timePickerDialog.show(activity.getFragmentManager(), tag);
    }

    private static String prefixKey(String key) {
        // Keys are namespaced by this class's package, so "foo" becomes
        // "com.garrobex.tasksnotes.ui.util.foo".
        return PACKAGE_PREFIX + key;
    }

    /**
     * Columns queried by getProfileInfo, which reads account_id and _id from the first row.
     */
    private static final String[] PROJECTION = new String[] {
        "_id",
        "account_id",
        "type",
        "parent_entity_uri"
    };

    /**
     * Set during class initialisation, before any static method here can run.
     */
    private static final String PACKAGE_PREFIX = TaskNotesUtils.class.getPackage().getName() + ".";

    public static String getProperty(Context context, Uri uri, String key) {
        Preconditions.requireNonNullWithMessage(context, "Context cannot be null.");
        Preconditions.requireNonNullWithMessage(uri, "Uri cannot be null.");
        Preconditions.requireNonNullWithMessage(key, "Property key cannot be null.");

        String ret = null;
        final String queryKey = prefixKey(key);

        Uri.Builder builder = uri.buildUpon();
        // The prefixed key is appended as an extra path segment of the uri.
        builder.appendPath(queryKey);
        uri = builder.build();

        Cursor cursor = ResolverWrapper.query(context, uri, null, null, null, null);
        if (cursor != null) {
            try {
                // Only column 0 of the first row is read. The loop runs at most once.
                while(cursor.moveToFirst()) {
                    ret = cursor.getString(0);
                    break;
                }
            } finally {
                cursor.close();
            }
        }

        // No cursor, no rows and a null value all return null, and each case is logged.
        if (null == ret) {
            Logger.error("TaskNotesCommon", "Unable to get property %s. Returning null.", queryKey);
        }

        return ret;
    }

    public static void setProperty(Context context, Uri uri, String key, String value) {
        Preconditions.requireNonNullWithMessage(context, "Context cannot be null.");
        Preconditions.requireNonNullWithMessage(uri, "Uri cannot be null.");
        Preconditions.requireNonNullWithMessage(key, "Property key cannot be null.");

        final String putKey = prefixKey(key);
        final ContentValues pair = new ContentValues();
        pair.put(putKey, value);

        // The value is written once per profile. Each update is expected to touch exactly one row;
        // any other count is logged without stopping the remaining profiles.
        ProfileValue[] profiles = ProfileUtils.getProfiles(context);
        // A null profile array writes nothing.
        if (null != profiles) {
            for (final ProfileValue profile : profiles) {
                if (1 != ResolverWrapper.update(context, profile, uri, pair, null, null)) {
                    Logger.error("TaskNotesCommon", "Unable to update property %s in profile %d.", putKey, profile.profileId);
                }
            }
        }
    }

    public static boolean isRtl(final Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static int getRtlFlag(final Context context) {
        // 1 for right-to-left layouts, 0 otherwise.
        return TaskNotesUtils.isRtl(context) ? 1 : 0;
    }

    public static boolean showSoftKeyboard(final Context context, final View view) {
        // Returns whether the input method manager accepted the request. Flag 0 asks for no
        // special behaviour.
        return ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(view, 0);
    }

    /**
     * Returns a time in the future for the reminder to be set to.
     *
     * @param dueDate The due date of the item that the reminder is created for
     *
     * @return The next time the reminder should be set to
     */
    public static long getNextReminderTime(final long dueDate) {
        final Calendar now = new GregorianCalendar();
        return computeReminderTime(dueDate, now);
    }

    /**
     * Computes the reminder time
     *
     * @param dueDate The due date of the item that the reminder is created for
     * @param now     The date to use as now
     *
     * @return The time to set reminder to
     */
    static long computeReminderTime(final long dueDate, final Calendar now) {
        final int hoursOfDay;
        // The result uses the time zone of the given now.
        final Calendar nextDue = new GregorianCalendar(now.getTimeZone());

        // A non-positive or past dueDate starts from now's date.
        if (dueDate > 0 && dueDate >= now.getTimeInMillis()) {
            nextDue.setTimeInMillis(dueDate);
        } else {
            nextDue.setTimeInMillis(now.getTimeInMillis());
        }

        // With no due date, or one due today or already past, at 14:35 the reminder is 15:00 today. At 23:xx the
        // hour becomes 24, which the lenient calendar rolls to 00:00 the next day. A negative
        // dueDate uses now's date but takes the 9:00 branch.
        if ((dueDate == 0) || DateUtils.isToday(dueDate) || (dueDate > 0 && dueDate < now.getTimeInMillis())) {
            hoursOfDay = now.get(Calendar.HOUR_OF_DAY) + 1;
        } else {
            // If date is not today or nor empty then set default to 9 am on next due date
            hoursOfDay = 9;
        }

        // Minutes, seconds and milliseconds are zeroed so the result falls exactly on the hour.
        nextDue.set(Calendar.HOUR_OF_DAY, hoursOfDay);
        nextDue.set(Calendar.MINUTE, 0);
        nextDue.set(Calendar.SECOND, 0);
        nextDue.set(Calendar.MILLISECOND, 0);

        return nextDue.getTimeInMillis();
    }

    /**
     * Result of getProfileInfo. For the default profile, itemId and accountId are both 0.
     */
    public static class ProfileInfo {
        public final ProfileValue profile;
        public final int itemId;
        public final long accountId;

        ProfileInfo(final ProfileValue profile, final int itemId, final long accountId) {
            this.profile = profile;
            this.itemId = itemId;
            this.accountId = accountId;
        }
    }

    /**
     * Converts pixels to density independent pixels.
     *
     * @param px The value in pixels.
     * @param context The {@code Context} to extract the Resources from.
     * @return The value in Density Independent Pixels (dips).
     */
    public static float pxToDp(float px, Context context){
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 160 dpi is the density where one pixel equals one dp, so 100 px at 320 dpi is 50 dp.
        return px / (metrics.densityDpi / 160f);
    }

}
