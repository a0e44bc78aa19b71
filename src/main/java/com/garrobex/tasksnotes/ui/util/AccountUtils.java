package com.garrobex.tasksnotes.ui.util;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.loader.ResolverWrapper;
import com.garrobex.common.ui.util.Preconditions;
import com.garrobex.profile.ProfileCursor;
import com.garrobex.profile.ProfileUtils;
import com.garrobex.profile.ProfileValue;
import com.garrobex.provider.AccountContract;
import com.garrobex.provider.UriHelper;

import java.util.Locale;

/**
 * Used to deal with reading and writing account data. Accounts are also
 * referred to as profiles.
 */
public final class AccountUtils {

    /**
     * Each type id is the string's hashCode() times 53. The multiplication is done in int and only
     * then widened to long, so it wraps at 32 bits. An id stays the same for a given name string
     * on every run.
     */
    public static final long ALL_ITEMS_TYPE_ID = "ALL_ITEMS_TYPE".hashCode() * 53;
    public static final long ACCOUNTS_LABEL_ADD_TYPE_ID

            = "ACCOUNTS_LABEL_TYPE_ADD".hashCode() * 53;
    public static final long DIVIDER_TYPE_ID = "DIVIDER_TYPE".hashCode() * 53;
    public static final long EXPLORE_MORE_APPS_TYPE_ID

            = "EXPLORE_MORE_APPS_TYPE".hashCode() * 53;
    public static final long HELP_TYPE_ID

            = "HELP_TYPE".hashCode() * 53;
    public static final long DARK_THEME_TYPE_ID

            = "DARK_THEME_TYPE".hashCode() * 53;
    public static final long LEGAL_TYPE_ID
            = "LEGAL_TYPE".hashCode() * 53;
    public static final long RATE_TYPE_ID
            = "RATE_TYPE".hashCode() * 53;
    public static final long TYPE_514841930_ID = "514841930_TYPE".hashCode() * 53;

    public static final long REPORT_PROBLEM_TYPE_ID

            = "REPORT_PROBLEM_TYPE".hashCode() * 53;
    public static final long TAGS_LABEL_TYPE_ID

            = "TAGS_LABEL_TYPE".hashCode() * 53;

    /**
     * Matches a row when its capabilities column shares at least one set bit with the bound
     * argument.
     */
    public static final String CAPABILITIES_SELECTION = String.format(
            Locale.US, "(%s & ?) != 0", "capabilities");

    /**
     * The row arrays built by createAccountRow and createRow depend on this column order: _id,
     * capabilities, display_name, type, profile_id, color.
     */
    public static final String[] ACCOUNT_COLUMNS = { "_id",
            "capabilities", "display_name",
            "type", "profile_id", "color"};

    /**
     * Builds a one-row cursor holding the current profile's account row. The row has id 0, so it
     * pairs with createDefaultAccount.
     */
    public static Cursor createProfileCursor(String displayName,
                                             Context context) {
        MatrixCursor matrixCursor = new MatrixCursor(ACCOUNT_COLUMNS);
        matrixCursor.addRow(createAccountRow(displayName, context));

        return new ProfileCursor(context, matrixCursor,
                ProfileUtils.getProfileValue(context));
    }

    /**
     * Returns an entry representing all accounts.
     *
     * @param context application content
     * @return account encapsulating the set of all accounts
     */
    public static ProfileEntry getAllItemsAccount(Context context) {
        Preconditions.requireNonNullWithMessage(context,
                "Context must not be null.");
        // Id -1 with a null name is the combination that getAccountType reports as ALL_ITEMS_TYPE.
        return new ProfileEntry(ProfileUtils.getProfileValue(context), -1,

                null /* name */);
    }

    /**
     * @param context application content
     * @param defaultDisplayName display name of the entry
     * @return Returns an entry representing the default account on the device.
     */
    public static ProfileEntry createDefaultAccount(final Context context, final String defaultDisplayName) {
        Preconditions.requireNonNullWithMessage(context,
                "Context must not be null.");
        // Id 0 is the same id that createAccountRow puts in its single row.
        return new ProfileEntry(ProfileUtils.getProfileValue(context), 0,
                defaultDisplayName);
    }

    /**
     * Retrieves the entry from the account Cursor. Cursor must be positioned on
     * the desired account.
     *
     * @param context application context
     * @param cursor  account cursor positioned on the desired account
     * @return account entry representing a row from {@code cursor}
     */
    public static ProfileEntry accountFromCursor(Context context, Cursor cursor) {
        Preconditions.requireNonNullWithMessage(context,
                "Context must not be null.");
        Preconditions.requireNonNullWithMessage(cursor,
                "Cursor must not be null.");

        // A missing _id column falls back to -1, and a missing display_name falls back to null. A
        // cursor lacking both therefore yields an entry that getAccountType classifies as
        // ALL_ITEMS_TYPE, not ACCOUNT_TYPE.
        ProfileValue profile = ProfileUtils.profileFromCursor(context, cursor);

        final long id;
        final int id_index = cursor.getColumnIndex("_id");

        if (id_index >= 0) {
            id = cursor.getLong(id_index);
        } else {
            id = -1;
            Logger.error("AccountUtils",
                    "Missing id column in account cursor. Setting to %d", id);
        }

        final String name;
        final int name_index = cursor
                .getColumnIndex("display_name");

        if (name_index >= 0) {
            name = cursor.getString(name_index);
        } else {
            name = null;
            Logger.error("AccountUtils",
                    "Missing name column in account cursor. Setting to null");
        }

        return new ProfileEntry(profile, id, name);
    }

    /**
     * Returns an account entry for an internal tag.
     *
     * @param context application context
     * @param name    name of the entry
     * @return entry with id -1 and the given name
     */
    public static ProfileEntry createAccountNamed(Context context, String name) {
        Preconditions.requireNonNullWithMessage(context,
                "Context must not be null.");
        // With a non-null name this is classified as TAG_TYPE. A null name makes it
        // indistinguishable from the all-items entry.
        return new ProfileEntry(ProfileUtils.getProfileValue(context), -1, name);
    }

    /**
     * Returns the account type of the parameters.
     *
     * @param account account entry to classify
     * @return the account type based on the key fields of {@code account}
     */
    public static String getAccountType(ProfileEntry account) {
        // Null account, or id -1 with a null name, gives ALL_ITEMS_TYPE. Id -1 with a name gives
        // TAG_TYPE. Any other id gives ACCOUNT_TYPE.
        return account == null ? "ALL_ITEMS_TYPE" : (account.id == -1 ?
                (account.displayName == null ? "ALL_ITEMS_TYPE"
                        : "TAG_TYPE") : "ACCOUNT_TYPE");
    }

    /**
     * Returns the row for a single account.
     *
     * @param context application context
     */
    public static Object[] createAccountRow(String displayName,
                                            Context context) {
        long capabilities = 3332894621736L;
        long id = 0;
        long type = 0;
        ProfileValue profile = ProfileUtils.getProfileValue(context);
        final long profileId = profile.profileId;
        final long color = 0;
        // The element order has to follow ACCOUNT_COLUMNS.
        Object[] row = { id, capabilities, displayName, type, profileId, color };
        return row;
    }

    /**
     * Returns the row for the divider.
     */
    public static Object[] createDividerRow() {
        // The divider's id and its type are both derived from the string "DIVIDER_TYPE".
        return createRow(DIVIDER_TYPE_ID, null, "DIVIDER_TYPE");
    }

    /**
     * Returns a generic row with an id, display name, and type. Most of the
     * entries are set to null.
     *
     * @param id          id of row
     * @param displayName display name for row
     * @param type        type of row
     */
    public static Object[] createRow(long id, String displayName, String type) {
        // Capabilities, profile_id and color are left null. The order follows ACCOUNT_COLUMNS.
        return new Object[] { id, null, displayName, type, null, null };
    }

    /**
     * Adds a row for every tag in {@code cursor} to {@code optionsCursor}.
     *
     * @param optionsCursor cursor the tag rows are added to
     * @param cursor        tags cursor with a name column
     */
    public static void addTagRows(MatrixCursor optionsCursor, Cursor cursor) {
        if (optionsCursor == null) {
            Logger.error("AccountUtils",
                    "Null MatrixCursor. Unable to add tags data.");
            return;
        }

        if (cursor == null) {
            Logger.error("AccountUtils",
                    "Null tags cursor. Unable to add tags data.");
            return;
        }

        // An empty tags cursor is logged and adds no rows. This call also rewinds a cursor that
        // was already read.
        if (!cursor.moveToFirst()) {
            Logger.error("AccountUtils",
                    "Unable to move to first in tags cursor. Unable to add tags data.");
            return;
        }

        // Grab the column index containing the tag name

        final int name_index = cursor.getColumnIndex("name");

        // getColumnIndex returns -1 when the column is absent.
        if (name_index == -1) {
            Logger.error("AccountUtils",
                    "Missing name column in tags cursor. Unable to add tags data.");
            return;
        }

        do {
            // Failures are caught per row, so one bad tag is skipped and the loop continues with
            // the rest. A null name throws here and is skipped the same way.
            try {
                final String name = cursor.getString(name_index);
                // The tag's row id is the name's hashCode. Two names with equal hashes get the
                // same id.
                optionsCursor
                        .addRow(createRow(name.hashCode(), name, "TAG_TYPE"));
            } catch (Exception e) {
                Logger.debug("AccountUtils", e,
                        "Unable to add a particular tag's data");
            }
        } while (cursor.moveToNext());
    }

    /**
     * Returns the last added account, falling back to the default account.
     *
     * @param context      application context
     * @param idOfAllItems value matched against the capabilities column
     * @return the last added account, or the default account if none was found.
     */
    public static ProfileEntry getLastAddedAccount(Context context,
                                                   long idOfAllItems) {
        Preconditions.requireNonNullWithMessage(context,

                "Context cannot be null");
        ProfileEntry entry = null;

        // Selects accounts whose capabilities share a bit with idOfAllItems, with the highest _id
        // first, so the first row is the most recently added.
        final Cursor cursor = ResolverWrapper.query(context,

                UriHelper.prepareUri(AccountContract.Account.CONTENT_URI),
                ACCOUNT_COLUMNS, CAPABILITIES_SELECTION,

                new String[] { Long.toString(idOfAllItems) }, String.format(
                        Locale.US, "%s DESC", "_id"));
        if (cursor != null) {
            try {
                // The result of moveToFirst is not checked. On an empty result the reads below
                // throw, the catch leaves entry null, and the default account is returned.
                cursor.moveToFirst();

                ProfileValue profile = ProfileUtils.profileFromCursor(context,

                        cursor);
                final int id_index = cursor.getColumnIndex("_id");
                long index = cursor.getLong(id_index);
                entry = new ProfileEntry(profile, index, null);

            } catch (Exception e) {
                Logger.info("TaskNotesCommon", e,
                        "Unable to retrieve last added account.");
            } finally {
                // The cursor is closed on both the success path and the failure path.
                cursor.close();
            }
        }

        if (entry == null) {
            // The fallback has id 0 and a null name, so the caller never receives null.
            entry = createDefaultAccount(context, null);
        }
        return entry;
    }

    /**
     * Create a string representation of {@code account}.
     *
     * @param account account entry to convert to a string
     * @return string representation of {@code account}; null if account or
     * its profile is null
     */
    private static String toPropertyString(ProfileEntry account) {
        String prop = null;
        if (account == null || account.profile == null) {
            Logger.error("TaskNotesCommon",
                    "Could not create property from account." +
                            "Some arguments are null.");
        } else {
            // Format is "profileId:id". For example, profile 2 with account 15 gives "2:15".
            // fromPropertyString reads the same form.
            prop = String.format(Locale.US, "%d:%d", account.profile.profileId,
                    account.id);
        }
        return prop;
    }

    /**
     * Create an account from the string representation of it.
     *
     * @param string to convert to account.
     * @return account entry represented by {@code string}; null if unable to
     * create account entry from {@code string}.
     */
    private static ProfileEntry fromPropertyString(String string) {
        ProfileEntry entry = null;
        try {
            // A null string, a missing colon or a non-numeric piece throws, is logged, and yields
            // null. Pieces after the second are ignored, so "2:15:9" reads as profile 2, account
            // 15.
            String[] pieces = string.split(":");
            ProfileValue profile = ProfileValue.forProfileId(Long

                    .valueOf(pieces[0]));
            long id = Long.valueOf(pieces[1]);
            entry = new ProfileEntry(profile, id, null);
        } catch (Exception e) {
            Logger.info("TaskNotesCommon", e,
                    "Failed to parse last used account from property.");
        }
        return entry;
    }

    /**
     * Return the account that was last set in the internal app storage.
     *
     * @param context      application context
     * @param propertyUri  uri of the property storage
     * @return last used account from the internal app storage; null if there is none
     */
    private static ProfileEntry readLastUsedAccount(Context context, Uri propertyUri) {
        // "lastUsedAccount" is the same key that saveLastUsedAccount writes.
        String lastUsed = TaskNotesUtils.getProperty(context, propertyUri,
                "lastUsedAccount");
        ProfileEntry account = null;
        if (lastUsed != null) {
            account = fromPropertyString(lastUsed);
        }

        return account;
    }

    /**
     * Returns last used account, last added account, or the default account;
     * in that order of preference.
     *
     * @param context    application context
     * @param propertyUri uri of the property storage
     * @param idAllItems value passed on to {@link #getLastAddedAccount(Context, long)}
     * @return last used account, last added account, or the default account;
     * in that order of preference
     */
    public static ProfileEntry getLastUsedAccount(Context context,
                                                  Uri propertyUri, long idAllItems) {
        Preconditions.requireNonNullWithMessage(context,

                "Context cannot be null.");
        Preconditions.requireNonNullWithMessage(propertyUri,
                "Uri cannot be null.");

        /**
         * by attempting to read the last used account, we intend to return an
         * ideal account
         */
        ProfileEntry idealAccount = readLastUsedAccount(context, propertyUri);

        /**
         * If there was no last used account, then attempt to return last added
         * account; the one with the highest ID
         */
        if (idealAccount == null) {
            // getLastAddedAccount never returns null, so reading id below cannot fail on a null
            // entry.
            idealAccount = getLastAddedAccount(context, idAllItems);

            Logger.info("TaskNotesCommon", "Returning last added account %d",
                    idealAccount.id);
        } else {
            Logger.info("TaskNotesCommon", "Returning last used account %d",
                    idealAccount.id);
        }

        return idealAccount;
    }

    /**
     * Returns true if the last used account should be updated. If
     * {@code powerVersion} is true, the update is skipped only when
     * {@code accountId} is the current profile's account; otherwise
     * {@code local_update_value} decides.
     *
     * @param context            application context
     * @param propertyUri        uri of the property storage
     * @param powerVersion       whether the current profile is checked
     * @param local_update_value result used if {@code powerVersion} is false
     * @param accountId          id of the account to save
     * @return last used account should be updated
     */
    private static boolean shouldUpdateLastUsed(Context context,
                                                Uri propertyUri, boolean powerVersion, boolean local_update_value,
                                                long accountId) {
        // Kept if the account is already the last used one.
        boolean shouldUpdateLastUsed = false;

        // Get the last used account.
        ProfileEntry last_used = readLastUsedAccount(context, propertyUri);

        // No need to update last_used if given account is the same as the
        // account in the properties file
        if (accountId != (last_used != null ? last_used.id : -1)) {
            // Reached only when accountId differs from the stored id. When nothing is stored, the
            // comparison is against -1.
            if (powerVersion) {
                ProfileEntry current = ProfileManager.getInstance()
                        .getCurrentProfile();

                // A missing current profile or one with id -1 counts as none.
                boolean haveCurrentProfile = (current != null ? current.id : -1) != -1;

                // If current profile is the same as the profile we received
                // don't change last used account
                if (haveCurrentProfile && accountId == current.id) {
                    // With powerVersion set, an id equal to the current profile's id is never
                    // written.
                    shouldUpdateLastUsed = false;
                }
                // Update last used account
                else {
                    shouldUpdateLastUsed = true;
                }
            } else {
                /**
                 * run-of-the-mill update don't need additional logic
                 */
                shouldUpdateLastUsed = local_update_value;
            }
        }

        // If accountId already equals the stored id, this stays false whatever powerVersion and
        // local_update_value are.
        return shouldUpdateLastUsed;
    }

    /**
     * Saves last used account if it is a real account and
     * {@link #shouldUpdateLastUsed} allows it.
     *
     * @param context      application context
     * @param propertyUri  uri of the property storage
     * @param powerVersion whether the current profile is checked
     * @param local_value  if the last used account should be updated when
     *                     {@code powerVersion} is false
     * @param account      last used account
     */
    public static void saveLastUsedAccount(Context context,
                                           Uri propertyUri, boolean powerVersion, boolean local_value,
                                           ProfileEntry account) {
        Preconditions.requireNonNullWithMessage(context,

                "Context cannot be null.");
        Preconditions.requireNonNullWithMessage(propertyUri,
                "Uri cannot be null.");
        Preconditions.requireNonNullWithMessage(account,

                "Account cannot be null.");

        // Entries with id -1 (the all-items entry and tags) are never stored as the last used
        // account.
        if (account.id == -1) {
            return;
        }

        if (shouldUpdateLastUsed(context, propertyUri, powerVersion, local_value, account.id)) {
            // Null here means the account's profile is null.
            String prop = toPropertyString(account);
            if (prop != null) {
                TaskNotesUtils.setProperty(context, propertyUri,
                        "lastUsedAccount", prop);
            } else {
                Logger.error("TaskNotesCommon",
                        "Did not update last used account." +

                                "Unable to create property from account.");
            }
        }
    }
}
