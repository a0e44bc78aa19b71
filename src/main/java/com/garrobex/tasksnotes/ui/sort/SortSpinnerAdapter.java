/*
 * Spinner adapter over a SortOrderSource's options. The closed spinner shows a title line above
 * the current option's label, and the dropdown lists every option with a tinted check mark on the
 * model's selected one. It observes a UriQuery and redraws only when the model's selected index
 * differs from the one it last saw. The title is either a resource id or a string, and setting one
 * clears the other.
 */
package com.garrobex.tasksnotes.ui.sort;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.dev.utils.checks.Assertions;
import com.garrobex.common.content.UriQuery;
import com.garrobex.common.ui.util.ThemeUtils;
import com.garrobex.tasksnotes.ui.R;

public class SortSpinnerAdapter extends android.widget.ArrayAdapter<SortOrderSource.SortOption> implements
        UriQuery.ChangeListener {

    /**
     * Starts at -1, so the first onChanged call that reports any valid index triggers a redraw.
     */
    private int selectedPosition = -1;
    private final LayoutInflater inflater;
    private final SortOrderSource.SortOption[] options;
    private final SortOrderSource model;
    private final Context mContext;
    private Integer titleResId;
    private String titleText;

    public SortSpinnerAdapter(Context context, int titleResId, SortOrderSource model, UriQuery drivingQuery) {
        // The base ArrayAdapter gets the same options array, so its item count matches the
        // positions used to index options in getView.
        super(context, android.R.layout.simple_spinner_dropdown_item, model.getOptions());

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.options = model.getOptions();
        this.mContext = context;
        this.titleResId = titleResId;
        this.model = model;

        // Registers with the query so that it can call onChanged back.
        drivingQuery.addObserver(this);
    }

    @Override
    public void onChanged(UriQuery source) {
        // Only the index is compared, so a query change that keeps the same selection causes no
        // redraw.
        int newSelectedPosition = model.getSelectedIndex();
        if (newSelectedPosition != selectedPosition) {
            selectedPosition = newSelectedPosition;
            notifyDataSetChanged();
        }
    }

    public void setTitle(int titleResId) {
        this.titleResId = titleResId;
        this.titleText = null;

        notifyDataSetChanged();
    }

    public void setTitle(String backName) {
        // backName must be non-null. getView checks titleText first, so a string title takes
        // precedence.
        Assertions.checkNotNull(backName);

        this.titleText = backName;
        this.titleResId = null;

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        if (convertView != null) {
            view = convertView;
        } else {
            // A recycled view is expected to come from this same title layout, since both text1
            // and text2 are looked up in it.
            view = inflater.inflate(R.layout.tasksnotesui_title_spinner, parent, false);
        }

        TextView text = (TextView) view.findViewById(android.R.id.text1);
        text.setMaxLines(1);
        text.setEllipsize(TextUtils.TruncateAt.END);
        if (titleText != null) {
            text.setText(titleText);
        } else {
            // titleResId is an Integer that is unboxed here. It is non-null whenever titleText is
            // null, because the constructor and setTitle(int) always set it.
            text.setText(titleResId);
        }

        text = (TextView) view.findViewById(android.R.id.text2);
        // The second line shows the option's toString, which for a SortOptionItem is its localized
        // label.
        text.setText(options[position].toString());

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        final View view;
        if (convertView != null) {
            view = convertView;
        } else {
            view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }

        String label = options[position].toString();
        CheckedTextView text = (CheckedTextView) view.findViewById(android.R.id.text1);
        text.setText(label);
        // The checked state reads the model directly rather than selectedPosition, so the dropdown
        // matches the model even before onChanged has run.
        text.setChecked(model.getSelectedIndex() == position);

        Drawable icon = null;
        if (text.isChecked()) {
            icon = mContext.getResources().getDrawable(R.drawable.tasksnotesui_spinner_checkmark, null);
            icon.setColorFilter(ThemeUtils.getTintColourPrimary(view.getContext()), PorterDuff.Mode.SRC_ATOP);
        }

        // Unchecked rows set a null drawable, which clears any check mark left on a recycled view.
        text.setCheckMarkDrawable(icon);

        return view;
    }
}
