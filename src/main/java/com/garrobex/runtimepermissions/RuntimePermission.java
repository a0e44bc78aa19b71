package com.garrobex.runtimepermissions;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One permission of a {@link PermissionRequest} and its answer. A permission starts Unknown and
 * takes its state once, when the request runs.
 */
public class RuntimePermission implements Parcelable {

    /**
     * Rationale: not granted, but the user may be asked again with the rationale shown.
     */
    public enum State {
        Unknown, Granted, Denied, Rationale
    }

    private final String name;
    private final String rationale;
    private final boolean required;
    private final boolean critical;
    private final int requestFlags;
    private State state = State.Unknown;

    private RuntimePermission(final Builder builder) {
        name = builder.name;
        rationale = builder.rationale;
        required = builder.required;
        critical = builder.critical;
        requestFlags = builder.requestFlags;
    }

    private RuntimePermission(final Parcel in) {
        name = in.readString();
        rationale = in.readString();
        required = in.readInt() != 0;
        critical = in.readInt() != 0;
        requestFlags = in.readInt();
        state = State.values()[in.readInt()];
    }

    public String getName() {
        return name;
    }

    /**
     * Null when none was given.
     */
    public String getRationale() {
        return rationale;
    }

    /**
     * The app cannot run without a critical permission: denying it leads to the blocked screen.
     */
    public boolean isCritical() {
        return critical;
    }

    /**
     * A critical permission is asked of the user by the request screen even when the system
     * already holds it (INTERNET, for one, is always held), and the answer is kept.
     */
    public boolean needsVerification() {
        return critical;
    }

    public State getState() {
        return state;
    }

    void setState(final State state) {
        this.state = state;
    }

    public boolean isGranted() {
        return state == State.Granted;
    }

    public boolean shouldShowRationale() {
        return state == State.Rationale;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(name);
        dest.writeString(rationale);
        dest.writeInt(required ? 1 : 0);
        dest.writeInt(critical ? 1 : 0);
        dest.writeInt(requestFlags);
        dest.writeInt(state.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RuntimePermission> CREATOR = new Parcelable.Creator<RuntimePermission>() {
        @Override
        public RuntimePermission createFromParcel(final Parcel in) {
            return new RuntimePermission(in);
        }

        @Override
        public RuntimePermission[] newArray(final int size) {
            return new RuntimePermission[size];
        }
    };

    public static class Builder {
        private final String name;
        private String rationale;
        private boolean required;
        private boolean critical;
        private int requestFlags;

        public Builder(final String name) {
            this.name = name;
        }

        public Builder setRationale(final String rationale) {
            this.rationale = rationale;
            return this;
        }

        public Builder setRequired(final boolean required) {
            this.required = required;
            return this;
        }

        public Builder setCritical(final boolean critical) {
            this.critical = critical;
            return this;
        }

        public Builder setRequestFlags(final int requestFlags) {
            this.requestFlags = requestFlags;
            return this;
        }

        public RuntimePermission build() {
            return new RuntimePermission(this);
        }
    }
}
