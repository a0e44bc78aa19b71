/*
 * Supplies the rows of an end-condition spinner from two parallel label lists built once in the
 * constructor: short labels for the closed spinner and longer ones for the open drop-down. Rows
 * run forever, until (left out when hideUntil is true), then occurrences. Hiding the until row
 * moves the occurrences row from position 2 to position 1. The last closed label can be swapped
 * later through setLastLabel, which asks the spinner to redraw.
 */
package com.garrobex.common.ui.recurrence;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrobex.common.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class to maintain the state of the data within the EndSpinner.
 * The list has up to three rows:
 * <ul><li>Forever</li><li>Until (unless hidden)</li><li>Occurrences</li></ul>
 */
class EndOptionAdapter extends BaseAdapter {

    /**
     * Texts shown only while the list is open, one per row in the same order as labels.
     */
    private final List<String> dropDownLabels = new ArrayList<>();
    /**
     * Texts shown in the closed spinner; getCount is based on this list alone.
     */
    private final List<String> labels = new ArrayList<>();
    private final LayoutInflater inflater;

    public EndOptionAdapter(Context context, boolean hideUntil) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        dropDownLabels.add(context.getString(R.string.commonui_recurrence_forever));
        if (!hideUntil) {
            dropDownLabels.add(context.getString(R.string.commonui_recurrence_until_expanded));
        }
        dropDownLabels.add(context.getString(R.string.commonui_recurrence_for_expanded));

        labels.add(context.getString(R.string.commonui_recurrence_forever));
        if (!hideUntil) {
            labels.add(context.getString(R.string.commonui_recurrence_until));
        }
        // The default count resource must hold a plain integer, or Integer.valueOf throws
        // NumberFormatException.
        final int dayCount = Integer.valueOf(
                context.getString(R.string.commonui_recurrence_default_occurrences_count));
        final Pair<String, String> dayPair = RecurrenceUtils.toPair(context.getResources()
                .getQuantityString(R.plurals.commonui_recurrence_plural_occurrences, dayCount));

        // Only the pair's first part becomes the closed label; when toPair yields null, no
        // occurrences row is added to labels.
        if (dayPair != null) {
            labels.add(dayPair.first);
        }
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    public String getLabel(int position) {
        return labels.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getLabel(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the label text, so two rows with equal text share an id and an id changes
        // when setLastLabel rewrites its row.
        return getLabel(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // The closed view uses the spinner drop-down item layout, while getDropDownView uses a
            // one-line layout; both expose android.R.id.text1.
            convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }

        final TextView holder = (TextView) convertView.findViewById(android.R.id.text1);
        holder.setText(getLabel(position));

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }

        final TextView holder = (TextView) convertView.findViewById(android.R.id.text1);
        holder.setText(dropDownLabels.get(position));

        return convertView;
    }

    public void setLastLabel(String label) {
        // labels always holds at least the forever row, so getCount() - 1 is never negative;
        // notifyDataSetChanged makes the spinner redraw with the new text.
        labels.set(getCount() - 1, label);
        notifyDataSetChanged();
    }
}
