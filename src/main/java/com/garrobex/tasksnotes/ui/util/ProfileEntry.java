/*
 * Value object for one profile shown in the UI: its ProfileValue, numeric id, display name and
 * color. Equality and hashing cover all four fields and tolerate nulls, so entries work as map
 * keys or set members.
 */
package com.garrobex.tasksnotes.ui.util;

import com.garrobex.profile.ProfileValue;

public class ProfileEntry {

    public final ProfileValue profile;
    public final long id;
    public final int color;
    public final String displayName;

    public ProfileEntry(ProfileValue profile, long id, String displayName) {
        // Without a color argument, the stored value is the resource id
        // android.R.color.transparent itself, not a resolved color.
        this(profile, id, displayName, android.R.color.transparent);
    }

    public ProfileEntry(ProfileValue profile, long id, String displayName, int color) {
        this.profile = profile;
        this.id = id;
        this.displayName = displayName;
        this.color = color;
    }

    @Override
    public boolean equals(Object o) {
        // This requires the exact same runtime class, so an instance of a subclass never equals a
        // plain ProfileEntry.
        boolean result = o != null && this.getClass().equals(o.getClass());
        if (result) {
            ProfileEntry other = (ProfileEntry) o;
            result =
                    (profile == null ? other.profile == null : profile.equals(other.profile)) && id == other.id
                            && (displayName == null ? other.displayName == null : displayName.equals(other.displayName))
                            && color == other.color;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Seeded with 3 and multiplied by 53, the hash folds in the same four fields that equals
        // compares, with null fields counting as 0.
        int result = 3;
        result = 53 * result + (profile != null ? profile.hashCode() : 0);
        result = 53 * result + Long.valueOf(id).hashCode();
        result = 53 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 53 * result + Integer.valueOf(color).hashCode();
        return result;
    }
}
