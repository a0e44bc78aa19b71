/*
 * Holds the URI, projection, selection, selection arguments and sort order of one ContentResolver
 * query in final fields set once by a constructor. It can be built from values or read back from a
 * Parcel. The getters turn empty strings or arrays into null. toString renders a readable SQL-like
 * string with the arguments substituted in.
 */
package com.garrobex.common.content.query;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

/**
 * An object containing all the arguments necessary to perform a ContentResolver query on a
 * ContentProvider. Query instances can be created with the QueryBuilder object.
 */
public class ContentQuery implements Parcelable {
    /**
     * Parcelable needs this static CREATOR; it delegates to the two helpers below, which call the
     * Parcel constructor or allocate an empty array.
     */
    public static final Parcelable.Creator<ContentQuery> CREATOR = 
            new Parcelable.Creator<ContentQuery>() {
        public ContentQuery createFromParcel(Parcel source) {
                return fromParcel(source);
        }
        public ContentQuery[] newArray(int size) {
                return newContentQueryArray(size);
        }

        public ContentQuery fromParcel(Parcel source) {
            return new ContentQuery(source);
        }

        public ContentQuery[] newContentQueryArray(int size) {
            return new ContentQuery[size];
        }
    };
    private final Uri uri;
    private final String[] projection;
    private final String selection;
    private final String[] selectionArgs;
    private final String sortOrder;

    /**
     * Constructor to enforce immutability. Use QueryBuilder to create.
     *
     * @param uri The uri of the provider.
     * @param projection The columns to return.
     * @param selection The selection query.
     * @param selectionArgs The selection arguments.
     * @param sortOrder The order to sort the columns in.
     */
    public ContentQuery(Uri uri, String[] projection, String selection,
                        List<Object> selectionArgs, String sortOrder) {
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        // Stringifies each argument; for example [5, "a"] becomes {"5", "a"}. An empty list, or
        // one whose first element is null, gives null.
        this.selectionArgs = SqlUtils.toStringArray(selectionArgs);
        this.sortOrder = sortOrder;
    }

    public ContentQuery(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them (uri, projection,
        // selection, args, sort order); otherwise the values shift.
        this.uri = Uri.CREATOR.createFromParcel(in);
        this.projection = in.createStringArray();
        this.selection = in.readString();
        this.selectionArgs = in.createStringArray();
        this.sortOrder = in.readString();
    }    
    
    public String getSelection() {
        // QueryBuilder passes "" when there is no condition, so this maps it to null for
        // ContentResolver.
        return selection != null && selection.length() != 0 ? selection : null;
    }
    
    public String[] getSelectionArgs() {
        return selectionArgs != null && selectionArgs.length != 0 ? selectionArgs : null;
    }
    
    public String getSortOrder() {
        return sortOrder != null && sortOrder.length() != 0 ? sortOrder : null;
    }
    
    public int describeContents() {
            return 0;
    }

    /**
     * Keep this order in step with the Parcel constructor above.
     */
    public void writeToParcel(Parcel dest, int flags) {
        uri.writeToParcel(dest, flags);
        dest.writeStringArray(projection);
        dest.writeString(selection);
        dest.writeStringArray(selectionArgs);
        dest.writeString(sortOrder);
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ");
        // A null or empty projection is shown as "*".
        if(projection == null || projection.length == 0) {
	    		builder.append("*");
	    	} else {
 	    		builder.append(TextUtils.join(", ", projection));
	    	}
        if(uri != null) {
            builder.append(" FROM ");
            builder.append(uri.toString());
        }
        // WHERE is printed only when arguments exist; for example "a = ?" with {"5"} prints "a =
        // 5", since bindArguments replaces each ? in turn.
        if(selection != null && selectionArgs != null && selectionArgs.length != 0) {
            builder.append(" WHERE ");
            builder.append(SqlUtils.bindArguments(selection, selectionArgs));
        }
        if (sortOrder != null) {
            builder.append(" ORDER BY ");
            builder.append(sortOrder);
        }
        return builder.toString();
    }

}
