/*
 * Shows the name of a chosen folder in a row. When the row is tapped while editable, it opens a
 * folder picker, and the choice flows back through onFolderSelected into setFolderId. The name is
 * fetched off the main thread by FolderNameLoader when the ID changes or a valid account is set.
 * When a valid account arrives with no folder, or the account changes, FolderIdLoader queries the
 * folder provider for a default folder and feeds its ID to setFolderId. The account ID and the
 * current and original folder IDs survive recreation by being wrapped, with the parent state, in a
 * Bundle.
 */
package com.garrobex.tasksnotes.ui.property;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.garrobex.folder.service.FolderValue;
import com.garrobex.tasksnotes.ui.R;

import java.lang.ref.WeakReference;

import folderpicker.FolderPickerDialogFragment;
import folderpicker.FolderPickerDialogFragment.FolderPickerListener;
import folderprovider.FolderProviderContract.FolderContract;
import folderprovider.FolderProviderUris;
import folderstore.FolderRepository;
import folderutil.FolderFilter;
import taskview.TaskFrameView;

/**
 * A widget to display a chosen folder name and allow the user to open
 * {@link FolderPickerDialogFragment} to choose a new folder.
 * If there is no folder ID when {@link #setAccountId(long)} is called then the default folders for the given
 * account are looked up and used.
 *
 * This subclass of {@link TaskFrameView} inflates the view to be used and takes care of persisting the widget's
 * state.
 */
public class FolderPropertyEditView extends TaskFrameView implements FolderPickerListener {

    private static final String FOLDER_EDIT_VIEW_PREFIX = "folder_edit_view.";
    private static final String ACCOUNT_ID_KEY = FOLDER_EDIT_VIEW_PREFIX + "account_id";
    private static final String FOLDER_ID_KEY = FOLDER_EDIT_VIEW_PREFIX + "folder_id";
    private static final String ORIGINAL_FOLDER_ID_KEY = FOLDER_EDIT_VIEW_PREFIX + "original_folder_id";
    private static final String STATE_KEY = FOLDER_EDIT_VIEW_PREFIX + "state";
    private Context context;
    private TextView folderNameView;
    /**
     * -1 marks an account not yet set, and setAccountId treats both -1 and 0 as no valid account.
     */
    private long accountId = -1;
    /**
     * The first positive folder ID accepted, kept so callers can compare it with getFolderId to
     * see whether the choice changed.
     */
    private long originalFolderId = -1;
    private long folderId = -1;
    private boolean editable = true;
    private int[] folderTypes;
    private boolean isCreatingNew;
    /**
     * Once true it stays true, so later picks never overwrite originalFolderId.
     */
    private boolean originalIdCaptured = false;

    /**
     * Held only so setFolderId can cancel a default-folder lookup still running, so that its late
     * result cannot replace a folder already chosen.
     */
    private FolderIdLoader folderIdTask;

    public FolderPropertyEditView(Context context, AttributeSet attrs) {
        super(context, attrs, 1);
        this.context = context;
        FrameLayout frame = findViewById(R.id.property_content);
        inflate(context, R.layout.folder_property, frame);

        folderNameView = findViewById(R.id.folder_name);

        findViewById(R.id.property_row).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the view is not editable.
                if(editable) {
                    showFolderPicker(context);
                }
            }
        });
    }

    private void showFolderPicker(Context context) {
        // The context is expected to be an activity
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        // Looking the dialog up by tag first keeps a second picker from being shown while one is
        // already open.
        FolderPickerDialogFragment frag = (FolderPickerDialogFragment) fm.findFragmentByTag("FolderPickerDialogFragment");
        if (frag == null) {
            frag = FolderPickerDialogFragment.newInstance(isCreatingNew, accountId, folderId, this.folderTypes);
            frag.setListener(this);
            frag.show(fm, "FolderPickerDialogFragment");
        }
    }

    private void loadFolderName() {
        // IDs of zero or below mean no folder, so the name is cleared instead of queried.
        if(folderId > 0)
            new FolderNameLoader(this).execute();
        else
            folderNameView.setText("");
    }

    @Override
    public void onFolderSelected(int folderId) {
        setFolderId(folderId);
    }

    public long getFolderId() {
        return folderId;
    }

    public long getOriginalFolderId() {
        return originalFolderId;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            if(((Bundle)state).containsKey(ACCOUNT_ID_KEY)) {
                accountId = ((Bundle)state).getLong(ACCOUNT_ID_KEY);
            }

            if(((Bundle)state).containsKey(FOLDER_ID_KEY)) {
                folderId = ((Bundle)state).getLong(FOLDER_ID_KEY);
            }

            if(((Bundle)state).containsKey(ORIGINAL_FOLDER_ID_KEY)) {
                originalFolderId = ((Bundle)state).getLong(ORIGINAL_FOLDER_ID_KEY);
                // A saved -1 means nothing was captured, so the flag stays false and the next
                // positive ID becomes the original.
                originalIdCaptured = originalFolderId > 0;
            }

            // onSaveInstanceState nested the parent's own state under STATE_KEY, so it must be
            // unwrapped before being handed back to the parent.
            if(((Bundle)state).containsKey(STATE_KEY)) {
                super.onRestoreInstanceState(((Bundle)state).getParcelable(STATE_KEY));
                return;
            }
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable state = super.onSaveInstanceState();

        Bundle bundle = new Bundle();
        bundle.putLong(ACCOUNT_ID_KEY, accountId);
        bundle.putLong(FOLDER_ID_KEY, folderId);
        bundle.putLong(ORIGINAL_FOLDER_ID_KEY, originalFolderId);
        bundle.putParcelable(STATE_KEY, state);

        return bundle;
    }

    //The account ID may be set multiple times
    //If it changes to a valid account, reload the default folder
    //Otherwise, for a valid account, reload the folder name
    public void setAccountId(long accountId) {
        // Example: a first call with 5 while folderId is -1 starts a default lookup for account 5.
        // A later call with 7 while folderId is 12 takes the else-if branch and still looks up
        // account 7's default, replacing folder 12 if one is found.
        boolean loadDefaultFolder = !((accountId == -1) || (accountId == 0)) && folderId < 0;

        if (this.accountId == -1) {
            this.accountId = accountId;

            if (!((accountId == -1) || (accountId == 0)) && folderId > 0) {
                loadFolderName();
            }
        } else if (this.accountId != accountId) {
            loadDefaultFolder = !((accountId == -1) || (accountId == 0));
            this.accountId = accountId;
        }

        if (loadDefaultFolder) {
            folderIdTask = new FolderIdLoader(this);
            folderIdTask.execute();
        } else if (!((accountId == -1) || (accountId == 0))) {
            loadFolderName();
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setFolderId(long folderId) {
        // Non-positive IDs are ignored, so a default lookup that found nothing, returning -1,
        // leaves the current folder untouched.
        if (folderId > 0) {
            if (folderIdTask != null) {
                folderIdTask.cancel(true);
            }
            // Called for every positive ID, even one equal to the current folderId.
            onValueChanged();

            if (!originalIdCaptured) {
                this.originalFolderId = folderId;
                originalIdCaptured = true;
            }
            this.folderId = folderId;
            loadFolderName();
        }
    }

    public void setFolderTypes(int[] types) {
        this.folderTypes = types;
    }

    public void setIsCreatingNew(boolean isCreatingNew) {
        this.isCreatingNew = isCreatingNew;
    }

    /**
     * Finds a default folder by querying the account's rows whose type equals either of the first
     * two entries of folderTypes, ordered by type then _id. The first row FolderFilter accepts
     * wins, so folderTypes must hold at least two values before a lookup starts. The view is held
     * weakly so a pending task does not keep a discarded view alive.
     */
    private static class FolderIdLoader extends AsyncTask<Void, Void, Long> {
        private WeakReference<FolderPropertyEditView> viewRef;

        FolderIdLoader(FolderPropertyEditView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        protected Long doInBackground(Void... unused) {
            // Stays -1 when the view is gone or no row passes the filter.
            long folderId = -1;
            FolderPropertyEditView view = viewRef.get();
            if (view != null) {
                try (Cursor folderCursor = view.context.getContentResolver().query(
                        FolderProviderUris.forQuery(FolderContract.CONTENT_URI),
                        FolderContract.PROJECTION,
                        "account_id=? AND (type=? OR type=?)",
                        new String[]{Long.toString(view.accountId), Integer.toString(view.folderTypes[0]), Integer.toString(view.folderTypes[1])},
                        "type,_id")) {
                    while (folderCursor != null && folderCursor.moveToNext()) {
                        FolderValue folder = new FolderValue(folderCursor);
                        if (FolderFilter.accepts(folder)) {
                            folderId = folder.id;
                            break;
                        }
                    }
                }
            }
            return folderId;
        }

        @Override
        protected void onPostExecute(Long folderId) {
            // The view may have been collected while the query ran.
            if(viewRef.get() != null) {
                viewRef.get().setFolderId(folderId);
            }
        }
    }

    private static class FolderNameLoader extends AsyncTask<Void, Void, String> {
        private WeakReference<FolderPropertyEditView> viewRef;

        FolderNameLoader(FolderPropertyEditView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        protected String doInBackground(Void... unused) {
            FolderPropertyEditView view = viewRef.get();
            if (view != null) {
                try {
                    // Any failure while reading the folder shows an empty name instead of
                    // propagating.
                    return FolderRepository.getFolder(view.context, view.accountId, view.folderId).name;
                } catch (Exception ex) {
                    return "";
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String name) {
            if(viewRef.get() != null) {
                viewRef.get().folderNameView.setText(name);
            }
        }
    }
}
