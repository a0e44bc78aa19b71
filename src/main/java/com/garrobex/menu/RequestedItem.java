package com.garrobex.menu;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garrobex.profile.ProfileValue;

/**
 * A container for items that may be associated with a menu command.
 *
 * Each object of this class refers to a single data row and the MIME type that
 * it represents and optionally the profile to which the item belongs.
 */
public class RequestedItem implements Parcelable {

    private Uri item;
    private String mimeType;
    private long state;
    /**
     * -1 means no account. readFromParcel uses the same default when the key is absent.
     */
    private long accountId = -1L;
    private ProfileValue profile;

    private Bundle extra;

    /**
     * Create a binding for an item. Note that the Uri passed in _must not be
     * null_. If you pass null, you WILL see a runtime exception.
     *
     * The Profile object that you pass to this method is not copied internally, so
     * if it gets changed after being supplied to RequestItem(...) then behavior is
     * undefined and may not be whatyou expect.
     *
     * @param item The Uri describing the item or collection. Must not be null.
     * @param mimeType The MIME type of the data. Must not be null or empty.
     * @param state The state of this object.
     * @param profile The profile for the object. May be null.
     */
    public RequestedItem(Uri item, String mimeType, long state, ProfileValue profile) {
        // Rejecting a null Uri here keeps writeToParcel's item.toString() from failing later.
        if (item == null || TextUtils.isEmpty(mimeType)) {
            throw new IllegalArgumentException("Item and MIME must not be null or empty.");
        }
        this.item = item;
        this.mimeType = mimeType;
        this.state = state;
        // The profile is stored by reference, not copied.
        this.profile = profile;
    }

    public Uri getItem() {
        return item;
    }

    public String getMimeType() {
        return mimeType;
    }

    public ProfileValue getProfile() {
        // Hands out a value looked up by profile id rather than the stored field.
        return (profile == null) ? null : ProfileValue.forProfileId(profile.profileId);
    }

    public static final Parcelable.Creator<RequestedItem> CREATOR =
            new Parcelable.Creator<RequestedItem>() {
                @Override
                public RequestedItem createFromParcel(Parcel in) {
                    return new RequestedItem(in);
                }

                @Override
                public RequestedItem[] newArray(int size) {
                    return new RequestedItem[size];
                }
            };

    /**
     * The Parcel path skips the constructor's null and empty checks.
     */
    protected RequestedItem(Parcel in) {
        readFromParcel(in);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        // The Uri is stored as its string form and rebuilt with Uri.parse on reading.
        bundle.putString("ITEM", item.toString());
        bundle.putString("MIME", mimeType);
        bundle.putLong("STATE", state);
        bundle.putLong("ACCOUNT_ID", accountId);

        // HAS_PROFILE is always written. The reader also defaults to false if it is missing,
        // giving a null profile.
        if (profile == null) {
            bundle.putBoolean("HAS_PROFILE", false);
        } else {
            bundle.putBoolean("HAS_PROFILE", true);
            bundle.putLong("PROFILE", profile.profileId);
        }
        // extra may be null. A null Bundle reads back as null.
        bundle.putBundle("EXTRA", extra);
        dest.writeBundle(bundle);
    }

    /**
     * {@inheritDoc}
     */
    public void readFromParcel(Parcel in) {
        Bundle bundle = in.readBundle(getClass().getClassLoader());
        item = Uri.parse(bundle.getString("ITEM"));
        mimeType = bundle.getString("MIME");
        state = bundle.getLong("STATE");
        accountId = bundle.getLong("ACCOUNT_ID", -1L);
        if (bundle.getBoolean("HAS_PROFILE", false)) {
            profile = ProfileValue.forProfileId(bundle.getLong("PROFILE", 0));
        } else {
            profile = null;
        }
        extra = bundle.getBundle("EXTRA");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
