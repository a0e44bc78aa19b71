/*
 * Hosts a subclass layout and, after bind(), a ContentEditor over it, forwarding values,
 * dirtiness, save and delete to the editor and relaying its save results to SaveListeners. When a
 * load finds no row the layout is hidden behind a no-content text, and saves and deletes are then
 * refused. Its instance state holds the view's own state under "super" and the editor's under
 * "content_editor". onRestoreInstanceState restores only the former, so the editor's part must be
 * passed to restoreContentState after bind() has created the editor.
 */
package com.garrobex.common.ui.contenteditor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrobex.common.log.Logger;
import com.garrobex.profile.ProfileProvider;
import com.garrobex.profile.ProfileValue;

import java.util.LinkedList;
import java.util.List;

public abstract class ContentEditorView extends LinearLayout implements View.OnClickListener, ContentEditor.Listener, ProfileProvider {

    public interface SaveListener {
        void onSaveResult(ContentEditorView view, boolean success);
    }

    private ContentEditor editor;
    private final View contentView;
    private TextView emptyView;
    private List<SaveListener> listeners = new LinkedList<>();

    public ContentEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated without a parent and then added, so the layout is this view's first child.
        contentView = inflate(context, getLayoutId(), null);
        addView(contentView);
    }

    protected abstract int getLayoutId();
    protected abstract int getNoContentId();
    protected abstract ContentEditor createEditor(final Activity activity, final Long id, final View view);

    @Override
    public ProfileValue getProfile() {
        return editor.getProfile();
    }

    /**
     * @return URI used for updates.
     */
    public Uri getUpdateUri() {
        return editor.getUpdateUri();
    }

    /**
     * Must run before any method that uses the editor, which is null until then. Given values take
     * precedence and skip the load; otherwise an existing id is loaded only when initialLoad is
     * true.
     */
    public void bind(Activity activity, Long id, boolean initialLoad, ContentValues values) {
        editor = createEditor(activity, id, contentView);
        editor.addListener(this);
        if (values != null && values.size() > 0) {
            setValues(values);
        } else if ((id != null) && initialLoad) {
            editor.startLoad();
        }
    }

    public void unregisterObserver() {
        if (editor != null) {
            editor.unregisterObserver();
        }
    }

    public void setValues(ContentValues values) {
        editor.setValues(values);
    }

    public void collectValues(ContentValues values) {
        editor.collectValues(values);
    }

    /**
     * Saves the view's state together with the content editor's state.
     *
     * @see {@link View#onSaveInstanceState()}
     */
    @Override
    public Parcelable onSaveInstanceState() {
        // Both parts go into one bundle; the editor must exist, so this needs bind() first.
        Bundle bundle = new Bundle();
        // save base
        Parcelable parcelable = super.onSaveInstanceState();
        bundle.putParcelable("super", parcelable);
        // save content editor
        bundle.putBundle("content_editor", editor.onSaveInstanceState());
        return bundle;
    }

    /**
     * @see {@link View#onRestoreInstanceState(Parcelable)}
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Any state other than a bundle holding "super" throws IllegalStateException.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            if (bundle.containsKey("super")) {
                super.onRestoreInstanceState(bundle.getParcelable("super"));
            } else {
                failMissingState();
            }
        } else {
            failMissingState();
        }
    }

    public void restoreContentState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            if (bundle.containsKey("content_editor")) {
                editor.onRestoreInstanceState(bundle.getBundle("content_editor"));
            } else {
                failMissingState();
            }
        } else {
            failMissingState();
        }
    }

    @Override
    public boolean isDirty() {
        // Overrides View.isDirty to report unsaved editor changes.
        return editor.isDirty();
    }

    public boolean isNew() {
        return editor.isNew();
    }

    @Override
    public void onClick(View view) {
        Logger.debug("ContentEditorView", "ContentEditorView.onClick");
        if (!contentView.hasWindowFocus()) {
            return;
        }

    }

    private void updateVisibility(final boolean hasContent) {
        // The empty view is created once, the first time a load finds no row; later loads only
        // switch visibilities.
        if (!hasContent && emptyView == null) {
            // show the "No Content" message when there is no data
            emptyView = new TextView(getContext());
            emptyView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            emptyView.setGravity(Gravity.CENTER);
            emptyView.setText(getNoContentId());
            addView(emptyView);
        }
        if (contentView != null) {
            contentView.setVisibility(hasContent ? View.VISIBLE : View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(hasContent ? View.GONE : View.VISIBLE);
        }
    }

    private boolean isContentVisible() {
        return contentView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onLoaded(ContentEditor editor, boolean hasContent) {
        Logger.debug("ContentEditorView", "ContentEditorView.onLoadFinished");
        updateVisibility(hasContent);
    }

    @Override
    public void onSaved(ContentEditor editor, boolean result) {
        // Each editor save result, including the failure reported when nothing was dirty, is
        // passed to every SaveListener.
        notifySaveResult(result);
    }

    public void save() {
        // While the no-content text is showing, the editor is not asked and listeners get a failed
        // result at once.
        if (isContentVisible()) {
            editor.save();
        } else {
            notifySaveResult(false);
        }
    }

    public void addSaveListener(SaveListener listener) {
        // null is ignored; a listener added twice is told twice.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    private void notifySaveResult(boolean success) {
        for (SaveListener listener : listeners) {
            listener.onSaveResult(this, success);
        }
    }

    public boolean delete() {
        // Returns false without deleting while no content is shown.
        return isContentVisible() && editor.delete();
    }

    private void failMissingState() {
        throw new IllegalStateException("Something went wrong. Missing restore state. Check subclass's implementation.");
    }

    @Override
    public void onDeleted(boolean success) {
    }
}
