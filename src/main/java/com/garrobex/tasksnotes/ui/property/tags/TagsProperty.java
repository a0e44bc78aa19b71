package com.garrobex.tasksnotes.ui.property.tags;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrobex.profile.ProfileValue;
import com.garrobex.tasksnotes.ui.R;
import com.garrobex.tasksnotes.ui.property.PropertyEditView;
import com.garrobex.tasksnotes.ui.util.TaskNotesUtils;
import com.garrobex.widget.tags.TagListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A base class for the tag property UI.
 */
public abstract class TagsProperty extends PropertyEditView implements TagListener {

    private final TagCompletionsAdapter tagsAdapter;
    private final TasksNotesTags tagsView;

    /**
     * Constructor. Adds the tags edit view to the container view and sets up its completions.
     * @param context Application environment. This object is used to get to the application resources and preferences.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public TagsProperty(final Context context, final AttributeSet attrs) {
        // This constructor calls the abstract uri and sort order getters, so subclass
        // implementations run before the subclass's own fields are set and must not rely on them.
        super(context, attrs, 1);

        // Get the container frame layout where we are going to inflate the tags edit view so that we
        // can setup edit view for editing the tags.
        final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.property_edit_layout);

        // Inflate the tags edit control that will allow editing of the tags properties.
        inflate(context, R.layout.tasksnotesui_tags_property_edit, frameLayout);

        // Get the tags edit control so that we can use it to edit the tags.
        this.tagsView = (TasksNotesTags)frameLayout.findViewById(R.id.property_edit_tags);
        // Padding is zeroed so the tags text lines up with the rest of the property layout.
        tagsView.getTextView().setPadding(0, 0, 0, 0);
        tagsView.enableEditMode();

        // Set the tag listener to know when tags are added or changed
        this.tagsView.setOnTagListChanged(this);

        // Create the class that will provide completions based on the tags already in the database
        tagsAdapter = new TagCompletionsAdapter(context, this, getTagsContentUri(), getUnifiedTagsContentUri(), getTagsSortOrder());

        // Set the completions adapter
        this.tagsView.setCompletionsAdapter(tagsAdapter);
    }

    public TextView getTextView() {
        return tagsView.getTextView();
    }

    @Override
    public boolean isTextEmpty() {
        // Only added tags count; text still being typed does not make the value non-empty.
        return getTagsFromView().isEmpty();
    }

    /**
     * Clears the property's value.
     */
    @Override
    protected void clearText() {
        // Goes through setTags, so listeners are notified only if there were tags to remove.
        setTags("");
    }

    /**
     * Retrieve the full tag field string including the text the user is currently typing.
     *
     * @return The tag field contents including any text that is being entered.
     */
    public String getAddedTagsAndComposingTagAsString() {
        final TextView textView = tagsView.getTextView();

        // Empty view text is returned as is, without consulting the tag list.
        String allNumberText = textView.getText().toString();
        // replace the displayed tags with the separator-joined tags (keeping any unseparated entered text)
        if (!allNumberText.isEmpty()) {
            final List<String> tags = getTagsAsList();
            if (!tags.isEmpty()) {
                final String addedTagsWithoutSpace = TextUtils.join(TaskNotesUtils.SEPARATOR, tags);
                // If the complete string lengths is the same then we know that we only have added items!
                if (addedTagsWithoutSpace.length() + tags.size() + 1 == allNumberText.length()) {
                    allNumberText = addedTagsWithoutSpace;
                }
                else {
                    // Otherwise get the substring of text that we are composing and append on
                    final int addedTagsLength = (addedTagsWithoutSpace.length() + tags.size() + 1);
                    // Text no longer than J + n + 1 has no composing part and yields only the
                    // joined tags.
                    if (addedTagsLength > allNumberText.length() - 1) {
                        allNumberText = addedTagsWithoutSpace;
                    } else {
                        // Everything from index J + n + 1 on is treated as the tag being typed.
                        // For example, with 2 tags and J = 4, text of length 10 keeps its last 3
                        // characters after a SEPARATOR.
                        allNumberText = addedTagsWithoutSpace + TaskNotesUtils.SEPARATOR +
                                allNumberText.substring((addedTagsLength));
                    }
                }
            }
        }

        return allNumberText;
    }

    /**
     * Retrieve the currently added tags as a list.
     *
     * @return The list of added tags.
     */
    public List<String> getTagsAsList() {
        return getTagsFromView();
    }

    /**
     * Retrieve the current tag list from the tags view control.
     *
     * @return The list of tags in the tag control.
     */
    protected List<String> getTagsFromView() {
        return tagsView.getTagValues(1);
    }

    /**
     * Sets the tags to the passed in string.
     *
     * @param tagsString Tag string that contains the separator-separated list of tags that should be added.
     */
    public void setTags(final String tagsString) {
        List<String> tags;
        if (TextUtils.isEmpty(tagsString)) {
            // if the tags are empty then set the tags to be empty.
            tags = new ArrayList<String>();
        } else {
            // if the tags are not empty then split the string to break it up into multiple tags.
            final String splitter = TaskNotesUtils.SEPARATOR.toString();
            // split treats the separator as a regular expression and drops trailing empty pieces,
            // but empty pieces between two separators are kept and added as tags.
            final String[] strings = tagsString.split(splitter);
            tags = new ArrayList<String>(Arrays.asList(strings));
        }
        // Check to see if the tags have changed. If they have then update the tags that are
        // displayed and notify the listener. If they are the same then there is no need to
        // either update the tags in the view or delete any text the user may have entered in the
        // control.
        if (!tags.equals(getTagsFromView())) {
            // The view is rebuilt from scratch, and notifyChanged is called once after all tags
            // have been added.
            tagsView.clear();
            for (String tag : tags) {
                this.tagsView.add(tag);
            }
            notifyChanged();
        }
    }

    @Override
    public void tagRemoved(final Object data) {
        // The cast relies on tag data being String, as set up by TasksNotesTags.
        onTagRemoved((String) data);
    }

    /**
     * Handles the removed tag event, It will notify the changes not adding the item.
     *
     * @param tag The tag that was removed
     */
    public void onTagRemoved(final String tag) {
        notifyChanged();
    }

    @Override
    public void tagAdded(final Object data) {
        onTagAdded((String) data);
    }

    /**
     * Handles the new tag event, It will notify the changes not adding the item.
     *
     * @param tag The tag that was added
     */
    public void onTagAdded(final String tag) {
        notifyChanged();
    }

    @Override
    public void tagChanged(final Object data) {
        onTagChanged((String) data);
    }

    /**
     * Handles the tag changed event that will also notify the changes.
     *
     * @param tag The tag that was changed
     */
    public void onTagChanged(final String tag) {
        notifyChanged();
    }

    /**
     * Sets the profile whose tags content uri is queried for completions. Without a profile the
     * unified content uri is queried.
     *
     * @param profile The profile of the active account.
     */
    public void setProfile(ProfileValue profile) {
        // Takes effect on the next completion query only.
        tagsAdapter.setProfile(profile);
    }

    /**
     * Returns the unified content:// uri for tags.
     *
     * @return Unified content uri for tags.
     */
    protected abstract Uri getUnifiedTagsContentUri();

    /**
     * Returns the user specific content:// uri for tags.
     *
     * @return User specific content uri for tags.
     */
    protected abstract Uri getTagsContentUri();

    /**
     * Returns the sort order to apply when content uri is being queried.
     *
     * @return Sort order string.
     */
    protected abstract String getTagsSortOrder();

}
