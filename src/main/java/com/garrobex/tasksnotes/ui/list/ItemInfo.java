/*
 * Carries the profile, account id, numeric id and subject of one list item, built either directly,
 * from a Parcel, or from a cursor row. The Parcel constructor reads fields in the order
 * writeToParcel writes them, and CREATOR routes Android's unparceling through the private
 * factories. Equality and hashing cover all four fields and handle a null subject.
 */
package com.garrobex.tasksnotes.ui.list;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dev.utils.checks.Assertions;
import com.garrobex.common.ui.util.Preconditions;
import com.garrobex.profile.ProfileUtils;
import com.garrobex.profile.ProfileValue;

public class ItemInfo implements Parcelable {

    public final ProfileValue profile;
    public final long accountId;
    public final long id;
    public final String subject;

    // This constructor creates an immutable instance of the object
    public ItemInfo(final ProfileValue profile, final long accountId, final long id, final String subject) {
        // Profile must be non-null because toString, equals and hashCode use it without a check,
        // while subject may be null.
        Preconditions.requireNonNullWithMessage(profile, "Profile value cannot be null.");
        this.profile = profile;
        this.accountId = accountId;
        this.id = id;
        this.subject = subject;
    }

    private ItemInfo(final Parcel parcel) {
        Preconditions.requireNonNullWithMessage(parcel, "Parcel cannot be null.");
        // Read order must match writeToParcel exactly (profile, accountId, id, subject), or fields
        // get values meant for others.
        profile = parcel.readParcelable(ProfileValue.class.getClassLoader());
        accountId = parcel.readLong();
        id = parcel.readLong();
        subject = parcel.readString();
    }

    private ItemInfo(final Cursor cursor, final Context context) {
        Preconditions.requireNonNullWithMessage(cursor, "Cursor cannot be null.");
        Preconditions.requireNonNullWithMessage(context, "Context cannot be null.");
        // getColumnIndex returns -1 for a missing column, so all three columns read below must be
        // in the cursor.
        Assertions.checkArgument(cursor.getColumnIndex("account_id") != -1);
        Assertions.checkArgument(cursor.getColumnIndex("uri") != -1);
        Assertions.checkArgument(cursor.getColumnIndex("primary_text") != -1);
        profile = ProfileUtils.getProfile(context, cursor);
        accountId = cursor.getLong(cursor.getColumnIndex("account_id"));
        final String uriString = cursor.getString(cursor.getColumnIndex("uri"));
        // The id is the last path segment of the row's uri, so a uri ending in /42 gives 42; a
        // non-numeric segment throws NumberFormatException.
        id = ContentUris.parseId(Uri.parse(uriString));
        subject = cursor.getString(cursor.getColumnIndex("primary_text"));
    }

    private static ItemInfo newItemInfoFromParcel(final Parcel parcel) {
        return new ItemInfo(parcel);
    }

    private static ItemInfo[] newItemArray(final int size) {
        return new ItemInfo[size];
    }

    public static ItemInfo fromCursor(final Cursor cursor, final Context context) {
        return new ItemInfo(cursor, context);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(profile, flags);
        dest.writeLong(accountId);
        dest.writeLong(id);
        dest.writeString(subject);
    }

    @Override
    public String toString() {
        // A null subject prints as empty, so the string then ends with ", }".
        return "{" + profile.toString() + ", " + accountId + ", " + id + ", " + (subject != null ? subject : "") + "}";
    }

    @Override
    public boolean equals(final Object o) {
        // Exact class match rather than instanceof, so a subclass instance never equals a plain
        // ItemInfo.
        if ( o == null || !getClass().equals(o.getClass())) {
            return false;
        }
        final ItemInfo i = (ItemInfo) o;

        // TextUtils.equals treats two null subjects as equal.
        return (profile.equals(i.profile)
                && accountId == i.accountId
                && id == i.id
                && TextUtils.equals(subject, i.subject));
    }

    @Override
    public int hashCode() {
        // Mixes the same four fields as equals, starting at 3 with multiplier 53, so equal objects
        // hash equally; a null subject adds 0.
        int hash = 3;

        hash = 53 * hash + this.profile.hashCode();
        hash = 53 * hash + Long.valueOf(this.accountId).hashCode();
        hash = 53 * hash + Long.valueOf(this.id).hashCode();
        hash = 53 * hash + (subject != null ? subject.hashCode() : 0);
        return hash;
    }

    /**
     * Android reads this static CREATOR field to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ItemInfo> CREATOR = new Parcelable.Creator<ItemInfo>() {
        @Override
        public ItemInfo createFromParcel(final Parcel parcel) {
            return ItemInfo.newItemInfoFromParcel(parcel);
        }

        @Override
        public ItemInfo[] newArray(final int size) {
            return ItemInfo.newItemArray(size);
        }
    };
}
