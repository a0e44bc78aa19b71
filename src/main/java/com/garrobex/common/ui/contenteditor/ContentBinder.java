/*
 * Binds one content column, named by the key, to one view and tracks whether the view differs from
 * the last loaded or saved baseline. Values come in from a cursor row, from ContentValues or from
 * saved instance state. They go out through saveValue, which also resets the baseline in the text
 * and check box binders, through collectValue, which leaves it alone, or through saveIfDirty.
 */
package com.garrobex.common.ui.contenteditor;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public abstract class ContentBinder<T extends View> {

    private final String key;
    private final T view;

    /**
     * Abstract binding between a view and a content value
     *
     * @param key The content key to bind
     * @param view The view to update
     */
    public ContentBinder(String key, T view) {
        this.key = key;
        this.view = view;
    }

    /**
     * Writes nothing unless the binding is dirty, so an update carries only changed columns.
     */
    public void saveIfDirty(ContentValues contentValues) {
        if (isDirty()) {
            saveValue(contentValues);
        }
    }

    /**
     * Skips the binding when its key is not a column of the cursor, since getColumnIndex returns
     * -1 for an unknown name.
     */
    public void loadFromCursor(Cursor cursor) {
        if (cursor.getColumnIndex(getKey()) != -1) {
            readFromCursor(cursor);
        }
    }

    public String getKey() {
        return key;
    }

    protected T getView() {
        return view;
    }

    public abstract void setFromValues(ContentValues values);

    public abstract void saveValue(ContentValues values);

    public abstract void collectValue(ContentValues values);

    protected abstract void readFromCursor(Cursor cursor);

    public abstract boolean isDirty();

    public abstract void markSaved();

    /**
     * Stores the transient state for this binding so it can be restored when the view is recreated.
     *
     * @param outstate Bundle to store any state required to re-populate this view.
     */
    public abstract void onSaveInstanceState(Bundle outstate);

    public abstract void onRestoreInstanceState(Bundle savedState);

    /**
     * Holds a string that can be set once, with no view; since it never reports dirty it is
     * written only through saveValue and collectValue, never through saveIfDirty.
     */
    public static class ImmutableBinder extends ContentBinder<View> {

        private final boolean allowEmpty;
        private String mValue = null;

        public ImmutableBinder(String key, boolean allowEmpty) {
            super(key, null);
            this.allowEmpty = allowEmpty;
        }

        @Override
        public void collectValue(ContentValues values) {
            values.put(getKey(), mValue);
        }

        @Override
        public boolean isDirty() {
            // immutable
            return false;
        }

        @Override
        public void markSaved() {

        }

        @Override
        protected void readFromCursor(Cursor cursor) {
            setValue(cursor.getString(cursor.getColumnIndexOrThrow(getKey())));
        }

        @Override
        public void onRestoreInstanceState(Bundle savedState) {
            if (savedState.containsKey(getKey())) {
                setValue(savedState.getString(getKey()));
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outstate) {
            outstate.putString(getKey(), mValue);
        }

        @Override
        public void saveValue(ContentValues values) {
            // A null value is left out of the values unless allowEmpty is set.
            if (mValue != null || allowEmpty) {
                values.put(getKey(), mValue);
            }
        }

        @Override
        public void setFromValues(ContentValues values) {
            setValue(values.getAsString(getKey()));
        }

        /**
         * The first non-null value sticks; setting the same string again is ignored, while any
         * other string, or null once a value is held, throws. For example, after "a",
         * setValue("a") does nothing and setValue("b") throws.
         */
        private void setValue(String value) {
            if (mValue == null) {
                mValue = value;
            } else if (!mValue.equals(value)) {
                throw new IllegalStateException("Immutable value already set");
            }
        }
    }

    public static class CheckBoxBinder extends ContentBinder<CheckBox> {

        /**
         * The baseline: the checked state last read from the cursor, restored or saved; the
         * binding is dirty while the check box differs from it.
         */
        private boolean checked;

        public CheckBoxBinder(String key, CheckBox view) {
            super(key, view);
            checked = view.isChecked();
        }

        @Override
        public boolean isDirty() {
            return checked != getView().isChecked();
        }

        @Override
        public void markSaved() {
            checked = getView().isChecked();
        }

        @Override
        protected void readFromCursor(Cursor cursor) {
            // Only a stored 1 counts as checked; 0 and any other number read as unchecked.
            checked = cursor.getInt(cursor.getColumnIndexOrThrow(getKey())) == 1;
            getView().setChecked(checked);
        }

        @Override
        public void setFromValues(ContentValues values) {
            // Changes only the check box, not the baseline, so a value that differs from the
            // baseline leaves the binding dirty.
            Boolean value = values.getAsBoolean(getKey());
            if (value != null) {
                getView().setChecked(value);
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outstate) {
            outstate.putBoolean(getKey(), checked);
        }

        @Override
        public void onRestoreInstanceState(Bundle savedState) {
            if (savedState.containsKey(getKey())) {
                checked = savedState.getBoolean(getKey());
            }
        }

        @Override
        public void saveValue(ContentValues values) {
            collectValue(values);
            // Reads back the value just put so the baseline equals what was saved.
            checked = values.getAsBoolean(getKey());
        }

        @Override
        public void collectValue(ContentValues values) {
            values.put(getKey(), getView().isChecked());
        }
    }

    public static class TextBinder extends ContentBinder<TextView> {

        /**
         * savedText is the baseline; hash caches its hash code, with 0 meaning not yet computed.
         */
        private String savedText;
        private int hash = 0;

        public TextBinder(String key, TextView view) {
            super(key, view);
            savedText = view.getText().toString();
        }

        @Override
        public boolean isDirty() {
            String texts = getView().getText().toString();
            int savedHash = currentHash();
            int textHash = texts.hashCode();
            // Compares hash codes rather than strings, so two different texts with the same hash
            // code count as clean.
            return savedHash != textHash;
        }

        @Override
        public void markSaved() {
            hash = 0;
            savedText = getView().getText().toString();
        }

        @Override
        protected void readFromCursor(Cursor cursor) {
            // Resetting hash makes currentHash recompute it from the new baseline.
            hash = 0;
            savedText = cursor.getString(cursor.getColumnIndexOrThrow(getKey()));
            getView().setText(savedText);
        }

        @Override
        public void setFromValues(ContentValues values) {
            String s = values.getAsString(getKey());
            if (s != null) {
                getView().setText(s);
            }
        }

        @Override
        public void saveValue(ContentValues values) {
            collectValue(values);
            markSaved();
        }

        @Override
        public void collectValue(ContentValues values) {
            String text = getView().getText().toString();
            values.put(getKey(), text);
        }

        @Override
        public void onSaveInstanceState(Bundle outstate) {
            // Only the baseline's hash is stored; after a restore that hash stands for the
            // baseline until markSaved or a cursor read resets it.
            outstate.putInt(getKey(), currentHash());
        }

        @Override
        public void onRestoreInstanceState(Bundle savedState) {
            if (savedState.containsKey(getKey())) {
                hash = savedState.getInt(getKey());
            }
        }

        private int currentHash() {
            // With a null baseline the hash stays 0, which is also the hash code of the empty
            // string, so an empty view reads as clean.
            if (hash == 0 && savedText != null) {
                hash = savedText.hashCode();
            }
            return hash;
        }
    }
}
