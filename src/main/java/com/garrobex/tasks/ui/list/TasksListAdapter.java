package com.garrobex.tasks.ui.list;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrobex.common.ui.bblist.SwipeLayout;
import com.garrobex.common.ui.list.CursorItemAdapter;
import com.garrobex.common.ui.list.swipe.SwipeActions;
import com.garrobex.common.ui.loader.ResolverWrapper;
import com.garrobex.common.ui.util.ThemeUtils;
import com.garrobex.common.log.Logger;
import com.garrobex.common.util.TextHighlighter;
import com.garrobex.profile.ProfileUtils;
import com.garrobex.profile.ProfileValue;
import com.garrobex.recurrence.RecurrenceRule;
import com.garrobex.tasks.DueDateFormatter;
import com.garrobex.tasks.R;
import com.garrobex.tasks.helpers.RecurrenceUtils;
import com.garrobex.tasks.helpers.DateUtils2;
import com.garrobex.tasksnotes.ui.util.ProfileRegistry;
import com.garrobex.tasksnotes.ui.util.TaskNotesUtils;
import com.garrobex.widget.listview.BBListView;

import java.util.ArrayList;
import java.util.UUID;

import org.apmem.tools.layouts.FlowLayout;

/**
 * The Class TasksListAdapter.
 */
public class TasksListAdapter extends CursorItemAdapter {

    /**
     * The list of view holders whose view's item is selected
     */
    private final ArrayList<ViewHolder> selectedHolders;

    /**
     * The m context.
     */
    private final Context mContext;

    /**
     * The inflater.
     */
    private final LayoutInflater inflater;

    /**
     * The highlighter.
     */
    private final TextHighlighter highlighter;

    /**
     * The date helper.
     */
    private final TaskListResources dateHelper;

    /**
     * The account color cache.
     */
    private final ProfileRegistry accountColorCache;

    /**
     * The instance id.
     */
    private static final int instanceId = UUID.randomUUID().hashCode();

    /**
     * The Class ProfileTouchListener.
     */
    private static class ProfileTouchListener implements View.OnTouchListener {

        /**
         * The m context.
         */
        private final Context mContext;

        /**
         * The uri string.
         */
        private final String uriString;

        /**
         * The mime type.
         */
        private final String mimeType;

        /**
         * The profile.
         */
        private ProfileValue profile;

        /**
         * The cursor.
         */
        private final Cursor cursor;

        /**
         * The m pos.
         */
        private final int mPos;

        /**
         * Instantiates a new profile touch listener.
         *
         * @param context the context
         * @param uri     the uri
         * @param type    the type
         * @param c       the c
         * @param pos     the pos
         */
        ProfileTouchListener(Context context, String uri, String type, Cursor c, int pos) {
            // Keeps the shared list cursor and this row's position instead of the profile, so the
            // profile is only read when the row is tapped.
            mContext = context;
            uriString = uri;
            mimeType = type;
            cursor = c;
            mPos = pos;
        }

        /**
         * Gets the profile.
         *
         * @return the profile
         */
        private ProfileValue getProfile() {
            // A null result from a closed cursor is not cached, so a later tap tries again.
            if (profile == null) {
                profile = loadProfile(mContext, cursor, mPos);
            }
            return profile;
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * android.view.View.OnTouchListener#onTouch(android.view.View,
         * android.view.MotionEvent)
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean handled = true;

            int action = event.getAction();
            // ACTION_DOWN must return true for the view to receive the matching ACTION_UP. Every
            // other action is passed on as unhandled.
            if (action == MotionEvent.ACTION_UP) {
                ProfileValue profileValue = getProfile();
                if (profileValue != null) {
                    TaskNotesUtils.launchEditActivity(mContext, uriString, mimeType, profileValue);
                }
            } else if (action != MotionEvent.ACTION_DOWN) {
                handled = false;
            }
            return handled;
        }
    }

    /**
     * The Class CompleteToggleListener.
     */
    private static class CompleteToggleListener implements CompoundButton.OnCheckedChangeListener {

        /**
         * The m context.
         */
        private final Context mContext;

        /**
         * The uri string.
         */
        private final String uriString;

        /**
         * The profile.
         */
        private ProfileValue profile;

        /**
         * The cursor.
         */
        private final Cursor cursor;

        /**
         * The m pos.
         */
        private final int mPos;

        /**
         * Instantiates a new complete toggle listener.
         *
         * @param context the context
         * @param uri     the uri
         * @param c       the c
         * @param pos     the pos
         */
        CompleteToggleListener(Context context, String uri, Cursor c, int pos) {
            mContext = context;
            uriString = uri;
            profile = null;
            cursor = c;
            mPos = pos;
        }

        /**
         * Gets the profile.
         *
         * @return the profile
         */
        private ProfileValue getProfile() {
            // Same lazy lookup as ProfileTouchListener, called on the UI thread from
            // onCheckedChanged before the worker thread starts.
            if (profile == null) {
                profile = loadProfile(mContext, cursor, mPos);
            }
            return profile;
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged
         * (android.widget.CompoundButton, boolean)
         */

        @Override
        public void onCheckedChanged(CompoundButton button, final boolean isChecked) {
            // The profile is read here on the UI thread, and each toggle starts its own thread so
            // the provider update stays off the UI thread.
            final ProfileValue profileValue = getProfile();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    ContentValues values = new ContentValues();
                    values.put("complete", Boolean.valueOf(isChecked));

                    Uri uri = Uri.parse(uriString);
                    // With no profile there is no update and no log. Otherwise, any result other
                    // than exactly one updated row is logged as a failure.
                    if (profileValue != null
                            && ResolverWrapper.update(mContext, profileValue, uri, values, null, null) != 1) {
                        Logger.error("BBTasks", "update failed: COMPLETE=%s,URI=%s",
                                Boolean.valueOf(isChecked), uri.toString());
                    }
                }
            }).start();
        }
    }

    /**
     * The Class CheckBoxTouchListener.
     */
    private static class CheckBoxTouchListener implements View.OnTouchListener {

        /**
         * The check box.
         */
        private final CheckBox checkBox;

        /**
         * Instantiates a new check box touch listener.
         *
         * @param checkBox the check box
         */
        CheckBoxTouchListener(CheckBox checkBox) {
            this.checkBox = checkBox;
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * android.view.View.OnTouchListener#onTouch(android.view.View,
         * android.view.MotionEvent)
         */

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean ret = true;

            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP) {
                // Toggling the box fires the CompleteToggleListener attached in bindCheckBox,
                // which writes the change to the provider.
                checkBox.toggle();
            } else if (action != MotionEvent.ACTION_DOWN) {
                ret = false;
            }
            return ret;
        }
    }

    /**
     * The Class ViewHolder.
     */
    private class ViewHolder extends BBListView.ItemHolder implements SwipeActions {

        /**
         * The properties layout.
         */
        final FlowLayout propertiesLayout;

        /**
         * The subject view.
         */
        final TextView subjectView;

        /**
         * The complete check box.
         */
        final CheckBox completeCheckBox;

        /**
         * The check box container
         */
        final FrameLayout checkBoxContainer;

        /**
         * The overdue property.
         */
        final ListItemProperty overdueProperty;

        /**
         * The reminder property.
         */
        final ListItemProperty reminderProperty;

        /**
         * The recurrence property.
         */
        final ListItemProperty recurrenceProperty;

        /**
         * The high priority property.
         */
        final ListItemProperty highPriorityProperty;

        /**
         * The low priority property.
         */
        final ListItemProperty lowPriorityProperty;

        /**
         * The account stripe.
         */
        final View accountStripe;

        /**
         * The swipe layout
         */
        final SwipeLayout swipeLayout;

        /**
         * Instantiates a new view holder.
         *
         * @param view the view
         */
        ViewHolder(View view) {
            super(view);

            // The FlowLayout's direction is set from code so the XML value cannot disagree with
            // the locale. It is only changed when it differs.
            int layoutDirection = TaskNotesUtils.getRtlFlag(view.getContext());

            // Flow Layout used to wrap badges
            propertiesLayout = (FlowLayout) view.findViewById(R.id.properties_flowlayout);

            // Ensure the layout direction set on the xml gets the correct direction
            if (propertiesLayout.getLayoutDirection() != layoutDirection) {
                propertiesLayout.setLayoutDirection(layoutDirection);
            }

            subjectView = (TextView) view.findViewById(R.id.text_view_subject);
            completeCheckBox = (CheckBox) view.findViewById(R.id.check_box_complete);
            checkBoxContainer = (FrameLayout) view.findViewById(R.id.checkbox_container);
            highPriorityProperty = (ListItemProperty) view.findViewById(R.id.high_priority_property);
            lowPriorityProperty = (ListItemProperty) view.findViewById(R.id.low_priority_property);
            overdueProperty = (ListItemProperty) view.findViewById(R.id.overdue_property);
            reminderProperty = (ListItemProperty) view.findViewById(R.id.reminder_property);
            recurrenceProperty = (ListItemProperty) view.findViewById(R.id.recurrence_property);
            accountStripe = view.findViewById(R.id.view_account_stripe);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe_layout);
        }

        /**
         * Sets the swipe enabled state for each direction.
         *
         * @param enabled whether swipe in each direction should be enabled
         */
        @Override
        public void setSwipeEnabled(boolean enabled) {
            swipeLayout.setSwipeEnabled(enabled);
        }

        @Override
        public void setPerformActionOnCancel(boolean enabled) {

        }

        @Override
        public void performAction(final SwipeLayout.SwipeListener listener,
                                  final Object target) {
            swipeLayout.performAction(listener, target);
        }

        @Override
        public void setLeftSwipeEnabled(boolean enabled) {
            swipeLayout.setLeftSwipeEnabled(enabled);
        }

        @Override
        public void setRightSwipeEnabled(boolean enabled) {
            swipeLayout.setRightSwipeEnabled(enabled);
        }
    }

    /**
     * Instantiates a new tasks list adapter.
     *
     * @param context the context
     */
    public TasksListAdapter(Context context) {
        // Starts with no cursor and no flags. Rows are built through newHolder and bindHolder
        // instead.
        super(context, null, 0);

        // Save the context
        mContext = context;

        // Save the layout inflater
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Create an object to make the search text show up highlighted.
        ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(
                R.color.tasksnotesui_search_highlight_text));
        highlighter = new TextHighlighter(span);

        // Save our cache of the account colors
        accountColorCache = createAccountColorCache();

        // Save a helper object to process the dates
        dateHelper = new TaskListResources(mContext);

        selectedHolders = new ArrayList<>();
    }

    /**
     * Creates the account color cache.
     *
     * @return the account color cache
     */
    private ProfileRegistry createAccountColorCache() {
        ProfileRegistry cache = null;
        // The colour cache needs an Activity. With any other context it stays null, and
        // bindAccountStripe falls back to transparent.
        if (mContext instanceof Activity) {
            cache = new ProfileRegistry((Activity) mContext, instanceId, 8L, R.string.local_tasks) {
                @Override
                protected void onEntriesLoaded() {
                    super.onEntriesLoaded();
                    Cursor cursor = TasksListAdapter.this.getCursor();
                    // Rebinds rows once account colours arrive, but skips this when no cursor is
                    // attached or the cursor has been closed.
                    if (cursor != null && !cursor.isClosed()) {
                        TasksListAdapter.this.notifyDataSetChanged();
                    }
                }
            };
        }

        return cache;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // This should never be called since we are overriding the newHolder
        // and bindHolder methods
        throw new RuntimeException("Not implemented.");
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // This should never be called since we are overriding the newHolder
        // and bindHolder methods
        throw new RuntimeException("Not implemented.");
    }

    /**
     * Set the text to be highlighted for search
     *
     * @param filter
     */
    public void setSearchText(String filter) {
        highlighter.setFilterText(filter);
    }

    /**
     * Shows the reminder property when the task has a reminder
     *
     * @param holder
     * @param state
     * @param c
     */
    private void bindReminder(ViewHolder holder, int state, Cursor c) {
        // by default the reminder property is invisible so set the reminder date string
        String dateString = null;

        // If reminder is set
        if ((state & 2) != 0) {
            // Bit 2 of state marks a reminder.
            long reminderDate = c.getLong(c.getColumnIndex("reminder_date"));
            dateString = DueDateFormatter.getReminderDateText(reminderDate, mContext, dateHelper);
        }
        // set the text on the textview, or hide it if there's nothing to display
        if (dateString != null && !dateString.isEmpty()) {
            holder.reminderProperty.setText(dateString);
            holder.reminderProperty.setVisibility(View.VISIBLE);
        } else if (holder.reminderProperty.getVisibility() != View.GONE) {
            // Visibility is set only when it is not already GONE, which avoids a redundant change
            // on recycled rows.
            holder.reminderProperty.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up reccurence icon (because two different recurrence types, duration and datetime will
     * show a different recurrence string)
     *
     * @param holder
     * @param c
     */
    private void bindRecurrence(ViewHolder holder, Cursor c) {
        // by default the reccurence property is invisible
        RecurrenceRule recurrenceRule = null;
        String recurrenceString = null;
        String rrule = c.getString(c.getColumnIndex("rrule"));
        // An occurrence with dead_occur equal to 1 shows no recurrence, even when it has an rrule.
        boolean isDeadOccurrence = c.getInt(c.getColumnIndex("dead_occur")) == 1;
        if (!isDeadOccurrence && rrule != null) {
            try {
                long start = c.getLong(c.getColumnIndex("rrule_start_date"));
                recurrenceRule = new RecurrenceRule(rrule, start);
                recurrenceString = RecurrenceUtils.formatRecurrence(mContext, recurrenceRule);
            } catch (Exception e) {
                // Any parse or formatting failure leaves the property hidden instead of failing
                // the whole bind.
                Logger.exception("BBTasks", e, "Error getting recurrence string");
            }
        }

        // set the text on the text view, or hide it if there's nothing to display
        if (recurrenceRule == null || recurrenceString == null) {
            holder.recurrenceProperty.setVisibility(View.GONE);
        } else {
            holder.recurrenceProperty.setText(recurrenceString);
            holder.recurrenceProperty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up the due date property
     *
     * @param holder
     * @param state
     * @param c
     */
    private void bindDueDate(ViewHolder holder, int state, Cursor c) {
        // by default the due date property is invisible
        String dueDateString = null;

        // If the task is not completed
        if ((state & 1) == 0) {
            // The stored due date is UTC and is converted to a local day before formatting.
            // Completed tasks (bit 1 set) never show it.
            long dueDate = DateUtils2.utcToLocalDay(c.getLong(c.getColumnIndex("utc_due_date")));
            dueDateString = DueDateFormatter.formatDueDate(dueDate, dateHelper);
        }
        // set the text on the textview, or hide it if there's nothing to display
        if (dueDateString != null && !dueDateString.isEmpty()) {
            holder.overdueProperty.setText(dueDateString);
            holder.overdueProperty.setVisibility(View.VISIBLE);
        } else if (holder.overdueProperty.getVisibility() != View.GONE) {
            holder.overdueProperty.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up checkbox (complete or active?)
     *
     * @param holder the view holder for the item
     * @param cursor the cursor at the position that is being populated
     * @param state the item's state
     */
    private void bindCheckBox(ViewHolder holder, Cursor cursor, int state) {

        // If any old listener is left attached to the checkbox, we do not want it to be triggered
        // since we are simply populating the view and do not want to trigger any side effects.
        // We remove the listener while populating the view and then reassign it.
        holder.completeCheckBox.setOnCheckedChangeListener(null);
        // Bit 1 of state means completed. Completed rows are tracked in selectedHolders, which
        // getSelectedHolders exposes.
        boolean isChecked = (state & 1) != 0;
        holder.completeCheckBox.setChecked(isChecked);
        if (isChecked) {
            // A holder rebound to a completed row is kept once, so a later remove clears it.
            if (!selectedHolders.contains(holder)) {
                selectedHolders.add(holder);
            }
        } else {
            selectedHolders.remove(holder);
        }

        String uri = cursor.getString(cursor.getColumnIndex("uri"));
        holder.completeCheckBox.setTag(uri);

        holder.checkBoxContainer.setOnTouchListener(new CheckBoxTouchListener(holder.completeCheckBox));

        // This listener captures this row's cursor position so its profile lookup can happen
        // later, when the box is toggled.
        holder.completeCheckBox.setOnCheckedChangeListener(new CompleteToggleListener(mContext, uri, cursor, cursor.getPosition()));
    }

    /**
     * Assign the account's color to the color stripe UI
     *
     * @param holder
     * @param c
     */
    private void bindAccountStripe(ViewHolder holder, Cursor c) {
        long accountId = c.getLong(c.getColumnIndex("account_id"));
        // An unknown account, or a missing cache, gets a transparent stripe instead of the
        // recycled row's old colour.
        int transparent = ContextCompat.getColor(mContext, android.R.color.transparent);
        int color = transparent;
        if (accountColorCache != null && accountColorCache.containsEntry(accountId)) {
            color = accountColorCache.getEntry(accountId).color;
        }
        holder.accountStripe.setBackgroundColor(color);
    }

    /*
     * Shows the high and low priority properties according to the state bits.
     */
    private void bindPropertyVisibility(ViewHolder holder, int state) {
        if (holder.highPriorityProperty != null) {
            // Bit 4 shows the high priority badge and bit 8 shows the low one. The null checks
            // allow layouts without these badges.
            holder.highPriorityProperty.setVisibility((state & 4) != 0 ? View.VISIBLE : View.GONE);
        }
        if (holder.lowPriorityProperty != null) {
            holder.lowPriorityProperty.setVisibility((state & 8) != 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public BBListView.ItemHolder newHolder(Cursor cursor, ViewGroup parent) {
        View v = inflater.inflate(R.layout.activity_tasks_list_item, parent, false);
        Context context = v.getContext();
        View backgroundLayout = v.findViewById(R.id.task_list_item);
        // The background selector follows the profile at the time the row is created and is not
        // changed on rebind.
        if (ThemeUtils.isDefaultProfile(context)) {
            backgroundLayout.setBackground(context.getDrawable(R.drawable.tasks_list_item_selector_dark));
        } else {
            backgroundLayout.setBackground(context.getDrawable(R.drawable.tasks_list_item_selector_light));
        }
        // Create the view holder and return it.
        return new ViewHolder(v);
    }

    @Override
    public void bindHolder(BBListView.ItemHolder holder, Cursor cursor) {

        // An IllegalArgumentException from any binding step is logged, and the row is left with
        // only the steps done before it.
        try {
            // cast holder type. It should only ever be this ViewHolder
            ViewHolder viewHolder = (ViewHolder) holder;

            // initial attempt to pull state bits
            int stateOffset = cursor.getColumnIndex("state");

            // Get the state attribute for showing/hiding list item properties.
            int state = 0;
            // A missing state column leaves state at 0. The row is then unchecked and not struck
            // through, with no priority badges and no reminder, but the due date is still looked
            // up.
            if (stateOffset > -1) {
                state = cursor.getInt(stateOffset);
            }

            // Set the data in the view holder
            TaskNotesUtils.setTextFromCursor(cursor, "primary_text", highlighter, viewHolder.subjectView);
            applyCompletedStyle(viewHolder, state, dateHelper);
            bindCheckBox(viewHolder, cursor, state);
            bindPropertyVisibility(viewHolder, state);
            bindDueDate(viewHolder, state, cursor);
            bindReminder(viewHolder, state, cursor);
            bindRecurrence(viewHolder, cursor);
            bindAccountStripe(viewHolder, cursor);
            bindRowTouchListener(cursor, viewHolder);
            applySwipeDirection(viewHolder);
        } catch (IllegalArgumentException ex) {

            // For now, just log the exception.
            Logger.exception("BBTasks", ex, "failed to populate account list item");
        }
    }

    /**
     * Applies only when tasks are flagged as complete -- strike through text
     *
     * @param holder
     * @param state
     * @param dateHelper
     */
    private void applyCompletedStyle(ViewHolder holder, int state, TaskListResources dateHelper) {
        // If we're complete
        if ((state & 1) != 0) {
            // Set the paint flag
            holder.subjectView
                    .setPaintFlags(holder.subjectView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // Both branches reset the strike-through flag and the colour because holders are
            // recycled between completed and open tasks.
            holder.subjectView.setTextColor(ThemeUtils.getTextColourSecondary(mContext));
        } else {
            // Remove the paint flag
            holder.subjectView
                    .setPaintFlags(holder.subjectView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.subjectView.setTextColor(ThemeUtils.getTextColourPrimary(mContext));
        }
    }

    /**
     * Binds the touch listener that will trigger the edit activity when tapping anywhere
     * on the list item
     *
     * @param cursor
     * @param viewHolder
     */
    private void bindRowTouchListener(Cursor cursor, ViewHolder viewHolder) {
        //
        // Read the uri and mime type of the task that this list item represents.
        //
        String uri = cursor
                .getString(cursor.getColumnIndex("uri"));
        // Each bind creates a new listener, replacing the one left from the row's previous item.
        String mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));

        //
        // Add the listener to launch the details on touching the item layout
        //
        ((LinearLayout) viewHolder.itemView.findViewById(R.id.task_list_item_layout))
                .setOnTouchListener(new ProfileTouchListener(mContext, uri, mimeType, cursor, cursor.getPosition()));
    }

    private void applySwipeDirection(ViewHolder viewHolder) {
        if (TaskNotesUtils.isRtl(mContext)) {
            //Swipe to end (left) to check tasks
            viewHolder.setRightSwipeEnabled(false);
            viewHolder.setLeftSwipeEnabled(true);
        } else {
            //Swipe to end (right) to check tasks
            viewHolder.setRightSwipeEnabled(true);
            viewHolder.setLeftSwipeEnabled(false);
        }
    }

    /**
     * Loads the profile of the item at the given cursor position.
     *
     * @param context the context
     * @param cursor  the cursor
     * @param pos     the pos
     * @return the profile value, or null if the cursor is closed
     */
    private static synchronized ProfileValue loadProfile(Context context, Cursor cursor, int pos) {
        ProfileValue ret = null;
        // Synchronized on the class so listeners on worker threads do not interleave moves of the
        // shared cursor. The cursor is left at pos afterwards.
        if (!cursor.isClosed()) {
            cursor.moveToPosition(pos);
            ret = ProfileUtils.getProfile(context, cursor);
        } else {
            Logger.error("BBTasks", "list cursor is closed", new Object[0]);
        }
        return ret;
    }

    /**
     * Gets the view holders whose items are completed
     */
    public ArrayList<ViewHolder> getSelectedHolders() {
        // Returns the live list, so callers see later binds.
        return selectedHolders;
    }
}
