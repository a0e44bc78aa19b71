package com.garrobex.tasksnotes.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.contenteditor.ContentEditor;
import com.garrobex.tasksnotes.ui.accountswitch.AccountSwitchController;
import com.garrobex.tasksnotes.ui.property.a.FolderLoader;
import com.garrobex.tasksnotes.ui.property.a.TagsLoader;
import com.garrobex.tasksnotes.ui.property.AccountEditView;
import com.garrobex.tasksnotes.ui.property.tags.TagsProperty;
import com.garrobex.tasksnotes.ui.util.AccountUtils;
import com.garrobex.tasksnotes.ui.util.ProfileEntry;
import com.garrobex.tasksnotes.ui.util.ProfileManager;
import com.garrobex.tasksnotes.ui.util.TelemetryUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Editor base that adds account and tag properties, stores the last used account after a
 * successful save, and sends save and tag telemetry. It is registered as a listener of its own
 * events.
 */
public abstract class TaskNotesContentEditor extends ContentEditor implements ContentEditor.Listener {

    /**
     * Tracks whether the account property changed while editing; passed on when the last used
     * account is saved.
     */
    private FolderLoader accountDirtyWatcher;

    /**
     * Tracks whether the tags property changed while editing. This is used to determine if a
     * "tagged" telemetry event should be sent when the item is saved.
     */
    private TagsLoader tagsDirtyWatcher;

    private AccountEditView accountProperty;

    private TagsProperty tagsProperty;

    private final AccountSwitchController accountSwitchController;

    /**
     * Indicates whether the editor was in "new item" state prior to the save operation.
     */
    private boolean wasNewItem;

    /**
     * Indicates whether the account has been changed between fetching and saving the item.
     */
    private boolean accountChanged;

    /**
     * Will hold the original list of tags on the item.
     */
    private List<String> originalTags;


    /**
     * Default constructor.
     *
     * @param editorView The view passed to the account switch controller
     * @param context The hosting activity
     * @param storageUri The content:// URI that will be used to update the item's details in the content provider
     * @param secondaryStorageUri The secondary content:// URI of the item's details
     * @param projection The array of column names to include in the query
     * @param itemId The ID of the item to edit
     * @param rootView The root view of the editor
     */
    public TaskNotesContentEditor(TaskNotesEditorView editorView,
                                final Activity context, final Uri storageUri, final Uri secondaryStorageUri,
                                final String[] projection, final Long itemId, View rootView) {

        super(context, storageUri, secondaryStorageUri, projection, itemId, rootView);

        this.accountSwitchController = createAccountSwitchController(editorView, context, rootView);
        // Registers itself so that onLoad and onSave below receive this editor's events.
        addListener(this);
    }

    /**
     * Initializes all item properties.
     *
     * @param root The root view holding the property views
     */
    @Override
    protected void bindViews(final View root) {

        // The account property must exist before applyDefaultAccount uses it and before the
        // account dirty watcher is created for it.
        accountProperty = createAccountProperty(root);

        applyDefaultAccount(ProfileManager.getInstance().getCurrentProfile());

        accountDirtyWatcher = createAccountDirtyWatcher(accountProperty);
        setProfileField(accountDirtyWatcher);

        tagsProperty = createTagsProperty(root);

        tagsDirtyWatcher = createTagsDirtyWatcher(tagsProperty);
        addBinding(tagsDirtyWatcher);
        if (!isNew()) {
            // For existing items, give the tags property the profile of the loaded account.
            addListener(new Listener() {
                @Override
                public void onLoaded(ContentEditor editor, boolean success) {
                    tagsProperty.setProfile(accountProperty.getProfile());
                }
                @Override
                public void onSaved(ContentEditor editor, boolean success) {}
                @Override
                public void onDeleted(boolean success) {}
            });
        }
    }

    /**
     * Acts only on new items. A null default, or one whose id is -1, falls back to the last used
     * account for this item; existing items keep their stored account.
     */
    protected void applyDefaultAccount(final ProfileEntry defaultAccount) {
        if (isNew()) {
            if (defaultAccount == null || defaultAccount.id == -1) {
                ProfileEntry lastUsedAccount = AccountUtils.getLastUsedAccount(getActivity(),
                        getAccountUri(), getItemId());
                accountProperty.selectAccount(lastUsedAccount.profile, lastUsedAccount.id);
            } else {
                accountProperty.selectAccount(defaultAccount.profile, defaultAccount.id);
            }
        }
    }

    /**
     * Records the tags as loaded when the flag is true, so sendTagTelemetry can compare them with
     * the tags being saved.
     */
    @Override
    public void onLoaded(ContentEditor editor, boolean isNewItem) {
        if (isNewItem) {
            originalTags = tagsProperty.getTagsAsList();
        }
    }

    /**
     * Reads the flags captured in save(). Both are reset whatever the outcome, so a later save
     * starts clean.
     */
    @Override
    public void onSaved(ContentEditor editor, boolean success) {
        if (success) {
            ProfileEntry profileAccountEntry = new ProfileEntry(accountProperty.getProfile(),
                    accountProperty.getAccount(), null);

            AccountUtils.saveLastUsedAccount(getActivity(), getAccountUri(), wasNewItem, accountChanged,
                    profileAccountEntry);
        }
        wasNewItem = false;
        accountChanged = false;
    }

    @Override
    public void onDeleted(boolean success) {
        // Not used.
    }

    @Override
    public void save() {
        // Captured before super.save(); onSave reads them back after the save completes.
        wasNewItem = isNew();
        accountChanged = accountDirtyWatcher.isDirty();
        // Telemetry is sent before the save runs, so it goes out even if the save then fails.
        sendSaveTelemetry();
        super.save();
    }


    private void sendSaveTelemetry() {
        TelemetryUtils.logDetailsSaved(getTelemetryEvent(), isNew(),
                getContentValues(), bindings);
        sendTagTelemetry();
    }

    /**
     * Example: an existing item whose tags change from {a, b} to {b, c} logs "tagged" with 2,
     * "added" with 1 and "removed" with 1. Both lists become sets, so duplicate tags count once.
     */
    private void sendTagTelemetry() {
        boolean isNewItem = isNew();
        boolean tagsModified = tagsDirtyWatcher.isDirty();
        List<String> newTags = tagsProperty.getTagsAsList();

        // A new item always sends a tag telemetry event; an existing one only when its tags changed.
        if (isNewItem || tagsModified) {
            // The count is the total number of tags after the edit, not the number changed.
            TelemetryUtils.logEventWithValue(getTelemetryTarget(), "tagged", getTelemetryEvent(),
                    newTags.size());
        }

        // If it's an existing item and we know the tags were modified during the
        // editing session, compare the old and new tags to see what was changed.
        if (!isNewItem && tagsModified) {
            if (originalTags != null) {
                Set<String> newTagsSet = new HashSet<>(newTags);
                Set<String> origTagsSet = new HashSet<>(originalTags);
                Set<String> addedTags = new HashSet<>(newTagsSet);
                addedTags.removeAll(origTagsSet);
                Set<String> removedTags = new HashSet<>(origTagsSet);
                removedTags.removeAll(newTagsSet);
                if (!addedTags.isEmpty()) {
                    TelemetryUtils.logEventWithValue("tag", "added", getTelemetryEvent(), addedTags.size());
                }
                if (!removedTags.isEmpty()) {
                    TelemetryUtils.logEventWithValue("tag", "removed", getTelemetryEvent(), removedTags.size());
                }
            } else {
                Logger.error("TNContentEditor", "Original tags were not set. Unable to send telemetry events"
                        + "related to tags added/removed from existing item.");
            }
        }
        // Cleared after every save, so a later comparison only uses tags recorded by a new load.
        originalTags = null;
    }

    @Override
    public Bundle onSaveInstanceState() {
        // Nest the state from ContentEditor next to the AccountSwitchController's state.
        final Bundle contentEditorState = super.onSaveInstanceState();
        final Bundle state = new Bundle();
        state.putBundle("tasks_notes_content_editor.account_switch_controller", accountSwitchController.onSaveInstanceState());
        state.putBundle("tasks_notes_content_editor.state", contentEditorState);
        return state;
    }

    @Override
    public void onRestoreInstanceState(final Bundle state) {
        if (state.containsKey("tasks_notes_content_editor.account_switch_controller")) {
            accountSwitchController.onRestoreInstanceState(state.getBundle("tasks_notes_content_editor.account_switch_controller"));
        }
        if (state.containsKey("tasks_notes_content_editor.state")) {
            super.onRestoreInstanceState(state.getBundle("tasks_notes_content_editor.state"));
        }
    }

    protected abstract ContentValues getContentValues();
    protected abstract String getTelemetryEvent();
    protected abstract String getTelemetryTarget();
    protected abstract long getItemId();
    protected abstract Uri getAccountUri();
    protected abstract TagsProperty createTagsProperty(View root);
    protected abstract AccountEditView createAccountProperty(View root);
    protected abstract TagsLoader createTagsDirtyWatcher(TagsProperty tagsProperty);
    protected abstract FolderLoader createAccountDirtyWatcher(AccountEditView accountProperty);
    protected abstract AccountSwitchController createAccountSwitchController(TaskNotesEditorView editorView,
                                                                             Activity context, View rootView);
}
