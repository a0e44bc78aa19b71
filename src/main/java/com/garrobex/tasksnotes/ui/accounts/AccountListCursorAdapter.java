/*
 * Turns a cursor of drawer rows into list views, choosing layout, text, icon and colors from each
 * row's "type" column. newView inflates one of six layouts and wires the add button and the theme
 * switch. bindView then fills in text, icon and highlight. getItemViewType and isEnabled keep
 * ListView recycling and clickability in step with those layouts. The highlighted row is the one
 * whose "_id" equals selectedAccountId, which setSelectedCursor sets and which onSaveInstanceState
 * and onRestoreInstanceState carry across recreation.
 */
package com.garrobex.tasksnotes.ui.accounts;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.util.ThemeUtils;
import com.garrobex.theme.ThemeManager;
import com.garrobex.tasksnotes.ui.R;
import com.garrobex.tasksnotes.ui.list.MainListActivity;
import com.garrobex.tasksnotes.ui.util.AccountUtils;
import com.garrobex.tasksnotes.ui.util.CursorColors;
import com.garrobex.tasksnotes.ui.util.TagColors;

/**
 * A {@link android.widget.CursorAdapter} specifically for
 * adapting a list of accounts to be used in the navigation
 * drawer (or anywhere else in the app).
 */
public class AccountListCursorAdapter extends android.widget.CursorAdapter {
    private static final String LOG_TAG = "AcctListCursorAdapter";

    /** The host activity for this adapter instance */
    MainListActivity host;
    private final LayoutInflater inflater;
    /**
     * Drawable resource shown for the ALL_ITEMS_TYPE row.
     */
    private final int allItemsIcon;
    /**
     * ARGB color passed as the fallback to CursorColors.getColorOrDefault for rows that are not
     * built-in actions or tags.
     */
    private final int accountIconColor;
    /**
     * Starts at AccountUtils.ALL_ITEMS_TYPE_ID, so until a click or a restore, the row whose "_id"
     * equals that value is the one drawn as selected.
     */
    private long selectedAccountId = AccountUtils.ALL_ITEMS_TYPE_ID;
    /**
     * ARGB color for the selected row's text and for the selected all-items icon, resolved once
     * from a resource id in the constructor.
     */
    private final int highlightColor;


    public AccountListCursorAdapter(MainListActivity activity,
                                    int allItemsIcon,
                                    int highlightColor) {
        // The adapter starts with no cursor and flags 0, so there is no auto-requery and no
        // content observer; rows appear only after a cursor is supplied through CursorAdapter's
        // swapCursor or changeCursor.
        super(activity, null, 0);

        host = activity;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.allItemsIcon = allItemsIcon;
        this.accountIconColor = activity.getResources().getColor(R.color.tasksnotesui_account_icon_color);
        // The parameter is a color resource id, not a color; it is resolved here to the ARGB value
        // that the field keeps.
        this.highlightColor = activity.getResources().getColor(highlightColor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v;
        // CursorAdapter has already moved the cursor to the row being created, so getType reads
        // that row. Each case must inflate the layout that matches the number getItemViewType
        // returns for the same type string.
        switch (getType(cursor)) {
        case "ACCOUNTS_LABEL_TYPE":
            v = inflater.inflate(
                    R.layout.tasksnotesui_accounts_list_header,
                    parent,
                    false);
            break;
        case "ACCOUNTS_LABEL_TYPE_ADD":
            v = inflater.inflate(
                    R.layout.tasksnotesui_accounts_list_header_add,
                    parent,
                    false);
            // The listener is set only at inflation. This layout is reused only for rows of the
            // same view type, so the listener stays attached across rebinds.
            View add = v.findViewById(R.id.account_add);
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.openAppSettings();
                }
            });
            break;
        case "TAGS_LABEL_TYPE":
            v = inflater.inflate(
                    R.layout.tasksnotesui_accounts_label_header,
                    parent,
                    false);
            break;
        case "DIVIDER_TYPE":
            v = inflater.inflate(
                    R.layout.tasksnotesui_horizontal_divider,
                    parent,
                    false);
            break;
        case "DARK_THEME_TYPE":
            v = inflater.inflate(
                    R.layout.tasksnotesui_accounts_toggle,
                    parent,
                    false);
            Switch toggle = (Switch) v.findViewById(R.id.toggle);
            // The switch's checked state is read from the current profile only here, when the view
            // is inflated; bindView does not refresh it.
            boolean isCurrentProfileDefaultProfile = ThemeUtils.isDefaultProfile(context);
            toggle.setChecked(isCurrentProfileDefaultProfile);
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ThemeManager tm = ThemeManager.getInstance(host);
                // Checked selects the default theme profile and unchecked selects the alternate
                // one, mirroring how the checked state was set above.
                String profileName = isChecked ?
                        tm.getDefaultProfileName() : tm.getAlternateProfileName();
                ThemeManager.getInstance(host).setCurrentProfile(profileName);
                }
            });
            break;
        // Every other type, including account, tag, all-items and action rows, uses the common
        // item layout.
        default:
            v = inflater.inflate(
                    R.layout.tasksnotesui_accounts_list_item,
                    parent,
                    false);
            break;
        }
        return v;
    }

    /**
     * Reads the "type" column at the cursor's current position; every layout, icon and click
     * decision in this adapter keys on this string.
     */
    private String getType(Cursor cursor) {
        int typeIndex = cursor.getColumnIndex("type");
        return cursor.getString(typeIndex);
    }

    /**
     * Must stay one above the largest value getItemViewType returns (0 to 5), or ListView view
     * recycling breaks.
     */
    @Override
    public int getViewTypeCount() {
        // Item, header, divider, theme toggle, header with add button and tags header
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        Cursor cursor = getCursor();
        // A null cursor, or a position at or past the row count, falls through to the BaseAdapter
        // default of 0, the same number as a plain item.
        if (cursor != null && position < cursor.getCount()) {
            // The cursor is shared with the binding code, so its position is remembered and
            // restored after the requested row's type is read; otherwise a later read could land
            // on the wrong row.
            int prevPosition = cursor.getPosition();
            cursor.moveToPosition(position);

            String accountType = getType(cursor);


            cursor.moveToPosition(prevPosition);

            // These numbers must match the layouts chosen in newView, because ListView reuses a
            // view only for rows of the same type. isEnabled also relies on 1, 2, 4 and 5.
            switch (accountType) {
            case "ACCOUNTS_LABEL_TYPE_ADD":
                type = 4;
                break;
            case "TAGS_LABEL_TYPE":
                type = 5;
                break;
            case "ACCOUNTS_LABEL_TYPE":
                type = 1;
                break;
            case "DIVIDER_TYPE":
                type = 2;
                break;
            case "DARK_THEME_TYPE":
            type = 3;
                break;
            default:
                type = 0;
                break;
            }


        } else  {
            type = super.getItemViewType(position);
        }
        return type;
    }

    /**
     * Fills the label from "display_name", or an empty string if that column is absent, and paints
     * the row background by selection. Header types then only show or hide the add icon; all other
     * types get the emphasis style or the normal text style.
     */
    private void populateHeader(
            View v,
            Context context,
            Cursor cursor) {

        // header or account list item
        TextView descriptionView = (TextView)v.findViewById(R.id.account_list_item_label);
        ImageView addView = (ImageView) v.findViewById(R.id.account_add);

        int columnIndex = cursor.getColumnIndex("display_name");
        String description = columnIndex > -1 ? cursor.getString(columnIndex) : "";

        if (descriptionView != null) {
            descriptionView.setText(description);
        }

        if (isSelected(cursor)) {
            v.setBackgroundColor(ThemeUtils.getBackgroundColourSecondary(context));
        } else {
            v.setBackgroundColor(ThemeUtils.getBackgroundColourPrimary(context));
        }

        // Maps the header types to local codes 1, 0 and 2, which are unrelated to the view-type
        // numbers. Everything else, including DARK_THEME_TYPE and item rows, becomes -1 and takes
        // the text-style branch.
        int type;
        switch (getType(cursor)) {
        case "ACCOUNTS_LABEL_TYPE":
            type = 1;
            break;
        case "ACCOUNTS_LABEL_TYPE_ADD":
            type = 0;
            break;
        case "TAGS_LABEL_TYPE":
            type = 2;
            break;
        default:
            type = -1;
            break;
        }
        switch (type) {
        case 1:
        case 2:
            if (addView != null) {
                addView.setVisibility(View.GONE);
            }
            break;

        case 0:
            if (addView != null) {
                addView.setVisibility(View.VISIBLE);
            }
            break;
        default:
            // setTextAppearance is applied before setTextColor so that the style's own text color
            // does not replace highlightColor on the selected row.
            if(descriptionView!=null) {
                if (isSelected(cursor)) {
                    descriptionView.setTextAppearance(context, R.style.DrawerEmphasisStyle);
                    descriptionView.setTextColor(highlightColor);
                    descriptionView.setBackgroundColor(ThemeUtils.getBackgroundColourSecondary(context));
                } else {
                    descriptionView.setTextAppearance(context, R.style.DrawerPrimaryTextStyle);
                    descriptionView.setBackgroundColor(ThemeUtils.getBackgroundColourPrimary(context));
                }
            }
        }
    }

    /**
     * White (0xFFFFFFFF) acts as a marker meaning "no tint". The listed built-in rows get it; tags
     * take their color from TagColors, with white as the fallback; all other rows go through
     * CursorColors with accountIconColor as the fallback.
     */
    private int getItemColor(Context context, Cursor cursor) {

        int color = 0xFFFFFFFF;

        switch (getType(cursor)) {
        case "ALL_ITEMS_TYPE":
        case "LEGAL_TYPE":
        case "HELP_TYPE":
        case "DARK_THEME_TYPE":
        case "RATE_TYPE":
        case "514841930_TYPE":
        case "REPORT_PROBLEM_TYPE":
        case "EXPLORE_MORE_APPS_TYPE":
            color = 0xFFFFFFFF;
            break;
        case "TAG_TYPE":
            color = TagColors.getColorForCursor(context, cursor, 0xFFFFFFFF);
            break;
        default:
            color = CursorColors.getColorOrDefault(cursor, accountIconColor);
            break;
        }

        return color;
    }


    /**
     * Picks the icon drawable and tint for each row type, then applies them. The tint is cleared
     * whenever the color is white, so a recycled ImageView does not keep the filter from a
     * previous row.
     */
    private void bindIcon(View view, Context context, Cursor cursor) {
        int color;
        int resId;
        boolean usePrimaryTextTint = false;

        ImageView iconView = (ImageView) view.findViewById(R.id.account_list_item_icon);

        switch (getType(cursor)) {
        case "ALL_ITEMS_TYPE":
            // Example: an unselected all-items row gets white, so its filter is cleared; a
            // selected one gets highlightColor, applied with SRC_ATOP so the icon takes that
            // color.
            resId = allItemsIcon;

            if (isSelected(cursor)) {
                color = highlightColor;
            } else {
                color = 0xFFFFFFFF;
            }
            break;

        case "TAG_TYPE":
            color = getItemColor(context, cursor);
            resId = R.drawable.tasksnotesui_ic_label_white_24dp;
            break;

        case "RATE_TYPE":
            color = 0xFFFFFFFF;
            resId = R.drawable.commonui_rate_review_24dp;
            usePrimaryTextTint = true;
            break;

        case "EXPLORE_MORE_APPS_TYPE":
            color = 0xFFFFFFFF;
            resId = R.drawable.commonui_ic_bb_emblem_24dp;
            usePrimaryTextTint = true;
            break;

        // DARK_THEME_TYPE and every unlisted type, account rows included, share the account icon
        // and take their color from getItemColor.
        case "DARK_THEME_TYPE":
        default:
            color = getItemColor(context, cursor);
            resId = R.drawable.tasksnotesui_ic_account_box_white_24dp;
            break;

        case "514841930_TYPE":
            color = 0xFFFFFFFF;
            resId = R.drawable.commonui_ic_add_shopping_cart_grey600_24dp;
            usePrimaryTextTint = true;
            break;

        case "LEGAL_TYPE":
            color = 0xFFFFFFFF;
            resId = R.drawable.tasksnotesui_ic_info_outline_grey600_24dp;
            usePrimaryTextTint = true;
            break;

        case "HELP_TYPE":
            color = 0xFFFFFFFF;
            resId = R.drawable.tasksnotesui_ic_help_grey600_24dp;
            usePrimaryTextTint = true;
            break;

        case "REPORT_PROBLEM_TYPE":
            color = 0xFFFFFFFF;
            resId = R.drawable.commonui_ic_report_problem_grey600_24dp;
            usePrimaryTextTint = true;
            break;
        }

        iconView.setImageResource(resId);
        if (color != 0xFFFFFFFF) {
            iconView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        } else {
            iconView.clearColorFilter();
        }
        // Action rows replace the earlier filter with the theme's primary tint;
        // ImageView.setColorFilter(int) also uses SRC_ATOP.
        if (usePrimaryTextTint) {
            iconView.setColorFilter(ThemeUtils.getTintColourPrimary(view.getContext()));
        }
    }

    /**
     * Header rows bind only text and background. An IllegalArgumentException is logged and the
     * view is left as far as binding got, instead of failing the whole list.
     */
    private void bindHeaderSafely(View v, Context context, Cursor cursor) {
        try {
            populateHeader(v, context, cursor);
        } catch (IllegalArgumentException e) {
            Logger.logException(LOG_TAG, e, "Failed to populate account list header");
        }
    }


    /**
     * Item rows bind text, then the icon, then the inner container's selection background. If any
     * step throws IllegalArgumentException, the later steps are skipped and the error is logged.
     */
    private void bindItemSafely(View v, Context context, Cursor cursor) {
        try {
            populateHeader(v, context, cursor);
            bindIcon(v, context, cursor);

            View container = v.findViewById(R.id.account_list_item_container);
            if (isSelected(cursor)) {
                container.setBackgroundColor(ThemeUtils.getBackgroundColourSecondary(context));
            } else {
                container.setBackgroundColor(ThemeUtils.getBackgroundColourPrimary(context));
            }
        } catch (IllegalArgumentException e) {
            Logger.logException(LOG_TAG, e, "Failed to populate account list item");
        }
    }



    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        // This dispatch must agree with newView. DARK_THEME_TYPE was inflated with the toggle
        // layout, so it binds as a header and gets no icon.
        switch (getType(cursor)) {
        case "ACCOUNTS_LABEL_TYPE_ADD":
        case "ACCOUNTS_LABEL_TYPE":
        case "DARK_THEME_TYPE":
        case "TAGS_LABEL_TYPE":
            bindHeaderSafely(v, context, cursor);
            break;
        case "DIVIDER_TYPE":
            // Nothing to bind
            break;
        default:
            bindItemSafely(v, context, cursor);
            break;
        }
    }

    /**
     * Reads "_id" at the cursor's current row, so callers pass a cursor already positioned on the
     * clicked row. On success the list is rebound so the highlight moves; on any exception the
     * previous selection is kept and the error is only logged.
     */
    public void setSelectedCursor(Cursor cursor) {
        try {
            selectedAccountId =
                cursor.getLong(
                        cursor.getColumnIndex(
                                "_id"));
            notifyDataSetChanged();
        } catch (Exception e) {
            Logger.logException(LOG_TAG, e, "Unable to set selected");
        }
    }

    private boolean isSelected(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        return selectedAccountId == id;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
    // Item ViewTyoes 1, 4 and 5 (headers) and 2 (divider) are disabled
    @Override
    public boolean isEnabled(int position) {
        boolean enabled = true;
        // View types 1, 2, 4 and 5 cannot be clicked or selected, while plain items (0) and the
        // theme toggle row (3) stay enabled; this depends on the numbering in getItemViewType.
        switch (getItemViewType(position)) {
        case 1:
        case 2:
        case 4:
        case 5:
            enabled = false;
            break;
        }
        return enabled;
    }

    public void onSaveInstanceState(Bundle outState) {
        // Saving the selected "_id" lets the highlight survive activity recreation.
        outState.putLong("accounts_list_cursor_adapter.selected_key", selectedAccountId);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Without the key, the current selection is kept, which on a new adapter is the all-items
        // id.
        if (savedInstanceState.containsKey("accounts_list_cursor_adapter.selected_key")) {
            selectedAccountId
                = savedInstanceState.getLong("accounts_list_cursor_adapter.selected_key");
        }
    }

}
