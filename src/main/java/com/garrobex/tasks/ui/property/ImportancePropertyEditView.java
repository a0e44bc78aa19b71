/*
 * Edits a task's importance with a spinner and an icon, keeping the stored value, the spinner
 * selection and the icon in step. The spinner shows importance values 0, 1 and 2 in reverse order,
 * so two lookup tables translate between value and position. Every change goes through
 * setImportance, which repaints the icon, moves the spinner and notifies listeners only when the
 * value differs; the spinner listener feeds the user's choice back into it. Saved state is a
 * bundle holding the importance and the parent's own state.
 */
package com.garrobex.tasks.ui.property;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;

import com.garrobex.common.ui.util.ThemeUtils;
import com.garrobex.tasks.R;
import com.garrobex.tasksnotes.ui.property.PropertyEditView;

/**
 * Provides a user interface for editing importance properties.
 */
public class ImportancePropertyEditView extends PropertyEditView {
    
    /**
     * Key under which the parent's saved state is nested inside this view's bundle.
     */
    private static final String SUPER_STATE_KEY = ImportancePropertyEditView.class.toString();

    /**
     * Value to position; for example importance 0 sits at position 2.
     */
    private static final SparseIntArray IMPORTANCE_TO_POSITION = new SparseIntArray();
    /**
     * Position to value. SparseIntArray.get returns 0 for a missing key, so any position other
     * than 0 to 2 would read as importance 0.
     */
    private static final SparseIntArray POSITION_TO_IMPORTANCE = new SparseIntArray();
    // importance values: 0 low, 1 normal, 2 high; high is listed first
    static {
        IMPORTANCE_TO_POSITION.append(2, 0);
        IMPORTANCE_TO_POSITION.append(1, 1);
        IMPORTANCE_TO_POSITION.append(0, 2);

        POSITION_TO_IMPORTANCE.append(0, 2);
        POSITION_TO_IMPORTANCE.append(1, 1);
        POSITION_TO_IMPORTANCE.append(2, 0);
    }

    /**
     * Starts at Java's default of 0.
     */
    private int importance;

    private Spinner spinner;
    private ImageView iconView;

    /**
     * Constructs a new view.
     * @param context Application context provided by the view system, used for reading styles and
     *                resolving resources.
     * @param attrs   Layout attributes specified in XML.
     */
    public ImportancePropertyEditView(final Context context, final AttributeSet attrs) {
        super(context, attrs, 1);

        FrameLayout layout = (FrameLayout) this.findViewById(R.id.property_edit_layout);
        // Inflates the importance layout into the frame so the spinner and icon lookups below can
        // find their views.
        this.inflate(context, R.layout.importance_property_edit, layout);

        // Array entries must follow spinner positions, high importance first, to match the lookup
        // tables.
        CharSequence[] importanceText = context.getResources().getTextArray(R.array.priority_array);
        ArrayAdapter<CharSequence> adapter =
                new PriorityAdapter(context,
                        R.layout.importance_spinner_item,
                            android.R.id.text1,
                        importanceText);
        // Drop-down rows use their own layout, which getDropDownView expects to hold a
        // CheckedTextView with id text1 and an icon view.
        adapter.setDropDownViewResource(R.layout.tasksnotesui_spinner_dropdown_item);

        iconView = (ImageView) this.findViewById(R.id.property_edit_icon);

        spinner = (Spinner) this.findViewById(R.id.property_importance);

        if (spinner != null) {
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(
                        AdapterView<?> adapterView, View view, int position, long id) {

                    // Converts the picked position to a value, for example position 0 to
                    // importance 2.
                    int value = POSITION_TO_IMPORTANCE.get(position);
                    setImportance(value);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // Do nothing.
                }
            });
        }

        // Since the field starts at 0, this call differs from it, so it selects position 1, paints
        // the normal icon and fires notifyChanged.
        setImportance(1);
    }

    public int getImportance() { return importance; }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {

        // The non-bundle case is handled below.
        if (state instanceof Bundle) {
            Bundle inState = (Bundle) state;
            // Without the key the current importance is kept.
            if (inState.containsKey("importance_edit_view.importance")) {
                setImportance(inState.getInt("importance_edit_view.importance"));
            }

            // When the parent's state was nested here it is restored from that entry; otherwise
            // the whole parcelable is handed to the parent.
            if (inState.containsKey(SUPER_STATE_KEY)) {
                super.onRestoreInstanceState(inState.getParcelable(SUPER_STATE_KEY));
                return;
            }
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle outState = new Bundle();

        outState.putInt("importance_edit_view.importance", importance);
        outState.putParcelable(SUPER_STATE_KEY, superState);

        return outState;
    }

    /**
     * Sets the importance of this property to the given value.
     * @param importance importance value: 0 low, 1 normal, 2 high
     */
    public void setImportance(int importance) {
        // The icon is repainted before the equality check, so it is drawn even when the value is
        // unchanged. With an icon view present, a value outside 0 to 2 throws
        // IllegalArgumentException before the field changes.
        updateIcon(importance, iconView);

        if (this.importance != importance) {
            // The field is updated first, so the listener's call back into this method finds the
            // value equal.
            this.importance = importance;
            // Moves the spinner to the matching position, for example importance 0 to position 2.
            this.spinner.setSelection(IMPORTANCE_TO_POSITION.get(importance));

            this.notifyChanged();
        }
    }

    /**
     * Takes the image view as a parameter so the same code styles both the main icon and each
     * drop-down row's icon.
     */
    private void updateIcon(int importance, ImageView iconView) {
        if (iconView != null) {
            switch (importance) {
                case 2:
                    iconView.setImageResource(R.drawable.ic_high_priority_red_24dp);
                    iconView.setContentDescription(
                            getResources().getString(R.string.task_list_item_high_importance));
                    // The filter is cleared because the same view may have carried the normal tint
                    // earlier, whether through recycling or a change of value.
                    iconView.clearColorFilter();
                    break;
                case 0:
                    iconView.setImageResource(R.drawable.ic_low_priority_blue_24dp);
                    iconView.setContentDescription(
                            getResources().getString(R.string.task_list_item_low_importance));
                    iconView.clearColorFilter();
                    break;
                case 1:
                    iconView.setImageResource(R.drawable.ic_priority_grey600_24dp);
                    iconView.setContentDescription(
                            getResources().getString(R.string.task_list_item_normal_importance));
                    // Only normal importance is tinted with the theme's primary colour; the high
                    // and low drawables keep their own colours.
                    iconView.setColorFilter(ThemeUtils.getTintColourPrimary(this.getContext()));
                    break;
                default:
                    // Illegal argument.
                    throw new IllegalArgumentException();
            }
        }
    }

    /**
     * An inner class so each row can read the outer spinner's current selection.
     */
    private class PriorityAdapter extends ArrayAdapter<CharSequence> {

        /**
         * Constructor
         *
         * @param context            The current context.
         * @param resource           The resource ID for a layout file containing a TextView to use when instantiating views.
         * @param textViewResourceId The id of the TextView within the layout resource to be populated
         * @param objects            The objects to represent in the spinner.
         */
        PriorityAdapter(Context context, int resource, int textViewResourceId, CharSequence[] objects) {
            super(context, resource, textViewResourceId, objects);
        }
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = super.getDropDownView(position, convertView, parent);
            if (view != null) {
                CheckedTextView textView = (CheckedTextView) view.findViewById(android.R.id.text1);
                // Set on every call, checked or not, because ArrayAdapter may hand back a reused
                // row view that still holds an earlier state.
                textView.setChecked(position == spinner.getSelectedItemPosition());
                textView.getCheckMarkDrawable().setTint(
                        ThemeUtils.getTintColourPrimary(textView.getContext()));

                ImageView iconView = (ImageView) view.findViewById(android.R.id.icon);
                // Styles the row icon from its position, so position 1 gets the tinted normal
                // icon.
                updateIcon(POSITION_TO_IMPORTANCE.get(position), iconView);
            }

            return view;
        }
    }
}
