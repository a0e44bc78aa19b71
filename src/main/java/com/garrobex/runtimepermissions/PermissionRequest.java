package com.garrobex.runtimepermissions;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of permissions to ask for, with where the answer goes: a listener, or a pending intent
 * that gets the answered request back in its "permissionRequest" extra. Only the permissions,
 * the pending intent and the options travel in a parcel; an unparcelled request answers to the
 * application context and has no listener until one is set.
 */
public class PermissionRequest implements Parcelable {

    private static Context applicationContext;

    private final Context context;
    private final ArrayList<RuntimePermission> permissions;
    private final PermissionListener listener;
    private final PendingIntent pendingIntent;
    private final boolean cancelable;
    private final boolean autoDismiss;

    private PermissionRequest(final Builder builder) {
        context = builder.context;
        permissions = builder.permissions;
        listener = builder.listener;
        pendingIntent = builder.pendingIntent;
        cancelable = builder.cancelable;
        autoDismiss = builder.autoDismiss;
    }

    private PermissionRequest(final Parcel in) {
        context = applicationContext;
        permissions = in.createTypedArrayList(RuntimePermission.CREATOR);
        listener = null;
        pendingIntent = in.readParcelable(PendingIntent.class.getClassLoader());
        cancelable = in.readInt() != 0;
        autoDismiss = in.readInt() != 0;
    }

    public Context getContext() {
        return context;
    }

    public List<RuntimePermission> getPermissions() {
        return permissions;
    }

    public PermissionListener getListener() {
        return listener;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    /**
     * Whether the user may leave the request screen without answering.
     */
    public boolean isCancelable() {
        return cancelable;
    }

    /**
     * Whether the request screen closes after one answer; otherwise it asks again while a
     * permission may still be asked for.
     */
    public boolean isAutoDismiss() {
        return autoDismiss;
    }

    /**
     * A request made outside an activity has no screen to return to, so it does not count as the
     * user having been through the request flow.
     */
    public boolean isSilent() {
        return !(context instanceof Activity);
    }

    /**
     * The intent of the activity that made the request. When that activity was started by a
     * request's pending intent, it carries the answered request.
     */
    public Intent getIntent() {
        return context instanceof Activity ? ((Activity) context).getIntent() : null;
    }

    public int getNotificationIcon() {
        return context.getApplicationInfo().icon;
    }

    /**
     * 0: the default title.
     */
    public int getNotificationTitle() {
        return 0;
    }

    /**
     * 0: the default text.
     */
    public int getNotificationText() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeTypedList(permissions);
        dest.writeParcelable(pendingIntent, flags);
        dest.writeInt(cancelable ? 1 : 0);
        dest.writeInt(autoDismiss ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PermissionRequest> CREATOR = new Parcelable.Creator<PermissionRequest>() {
        @Override
        public PermissionRequest createFromParcel(final Parcel in) {
            return new PermissionRequest(in);
        }

        @Override
        public PermissionRequest[] newArray(final int size) {
            return new PermissionRequest[size];
        }
    };

    public static class Builder {
        private final Context context;
        private final ArrayList<RuntimePermission> permissions;
        private PermissionListener listener;
        private PendingIntent pendingIntent;
        private boolean cancelable = true;
        private boolean autoDismiss = true;

        public Builder(final Context context, final List<RuntimePermission> permissions,
                       final PermissionListener listener) {
            applicationContext = context.getApplicationContext();
            this.context = context;
            this.permissions = new ArrayList<>(permissions);
            this.listener = listener;
        }

        /**
         * Copies the request; its permissions, with their states, are shared.
         */
        public Builder(final PermissionRequest request) {
            context = request.context;
            permissions = request.permissions;
            listener = request.listener;
            pendingIntent = request.pendingIntent;
            cancelable = request.cancelable;
            autoDismiss = request.autoDismiss;
        }

        public Builder setListener(final PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPendingIntent(final PendingIntent pendingIntent) {
            this.pendingIntent = pendingIntent;
            return this;
        }

        public Builder setCancelable(final boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setAutoDismiss(final boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
