package com.garrobex.tasksnotes.ui.accountswitch;

import android.app.Activity;
import android.os.Bundle;

import com.garrobex.profile.ProfileValue;
import com.garrobex.tasksnotes.ui.TaskNotesEditorView;
import com.garrobex.tasksnotes.ui.property.AccountEditView;
import com.garrobex.tasksnotes.ui.property.PropertyEditView;
import com.garrobex.tasksnotes.ui.property.tags.TagsProperty;

/**
 * Keeps the item's content within the capabilities of its account. When the user switches the
 * item to an account that cannot keep some content in use, a dialog asks first: confirming drops
 * that content, cancelling goes back to the account held before.
 */
public abstract class AccountSwitchController implements PropertyEditView.ChangeListener,
        AccountEditView.OnLoadFinishedListener, AccountSwitchDialog.Listener {

    private static final String DIALOG_TAG = "account_switch_controller.f_switch_dialog";

    private final Activity activity;
    private final TaskNotesEditorView editorView;
    private final AccountEditView accountView;
    private final TagsProperty tagsView;
    /**
     * The account whose capabilities were last applied; -1 while there is none.
     */
    private long acceptedAccount = -1;
    private ProfileValue acceptedProfile;

    /**
     * @param editorView May be null; tag visibility and the check for edits are then left out.
     */
    public AccountSwitchController(final Activity activity, final TaskNotesEditorView editorView,
                                   final AccountEditView accountView, final TagsProperty tagsView) {
        this.activity = activity;
        this.editorView = editorView;
        this.accountView = accountView;
        this.tagsView = tagsView;
        accountView.addChangeListener(this);
        accountView.setOnLoadFinishedListener(this);
    }

    /**
     * Returns the capability bits that the item's content needs: 0x20000000000 while it has tags.
     */
    protected long getTagCapability() {
        return tagsView.getTagsAsList().isEmpty() ? 0 : 0x20000000000L;
    }

    /**
     * @param accountName The account switched to.
     * @param capability  The bits the item needs and that account lacks.
     */
    protected abstract AccountSwitchDialog createSwitchDialog(String accountName, long capability);

    /**
     * Shows what the account allows. Tags it does not allow are hidden and dropped.
     */
    protected void applyCapabilities(final long allowed) {
        final boolean tagsAllowed = (allowed & 0x20000000000L) != 0;
        if (editorView != null) {
            editorView.setTagsVisible(tagsAllowed);
        }
        if (!tagsAllowed) {
            tagsView.setTags("");
        }
    }

    /**
     * Once the accounts are listed, the selected account's capabilities are known.
     */
    @Override
    public void onAccountLoaded(final AccountEditView view) {
        if (accountView.getSelectedAccountDisplayName() != null && !isAsking()) {
            accept();
        }
    }

    @Override
    public void onChanged() {
        // No account is listed yet, or nothing changed.
        if (accountView.getSelectedAccountDisplayName() == null || isAsking()
                || (acceptedAccount == accountView.getAccount() && accountView.getProfile().equals(acceptedProfile))) {
            return;
        }
        final long dropped = getTagCapability() & ~accountView.getSelectedAccountCapabilities();
        // While the item is unedited the change is its own account arriving, not a switch.
        if (dropped == 0 || (editorView != null && !editorView.isDirty())) {
            accept();
        } else {
            final AccountSwitchDialog dialog = createSwitchDialog(accountView.getSelectedAccountDisplayName(), dropped);
            dialog.setListener(this);
            dialog.show(activity.getFragmentManager(), DIALOG_TAG);
        }
    }

    @Override
    public void onSwitchConfirmed() {
        accept();
    }

    @Override
    public void onSwitchCancelled() {
        accountView.selectAccount(acceptedProfile, acceptedAccount);
    }

    private boolean isAsking() {
        return activity.getFragmentManager().findFragmentByTag(DIALOG_TAG) != null;
    }

    private void accept() {
        acceptedAccount = accountView.getAccount();
        acceptedProfile = accountView.getProfile();
        applyCapabilities(accountView.getSelectedAccountCapabilities());
    }

    public Bundle onSaveInstanceState() {
        final Bundle state = new Bundle();
        state.putLong("account_switch_controller.account", acceptedAccount);
        if (acceptedProfile != null) {
            state.putLong("account_switch_controller.profile_id", acceptedProfile.profileId);
        }
        return state;
    }

    /**
     * A dialog shown before recreation is asking again, so it gets its listener back.
     */
    public void onRestoreInstanceState(final Bundle state) {
        acceptedAccount = state.getLong("account_switch_controller.account", -1);
        if (state.containsKey("account_switch_controller.profile_id")) {
            acceptedProfile = ProfileValue.forProfileId(state.getLong("account_switch_controller.profile_id"));
        }
        final AccountSwitchDialog dialog = (AccountSwitchDialog) activity.getFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (dialog != null) {
            dialog.setListener(this);
        }
    }
}
