package com.garrobex.tasksnotes.ui.property.richtext;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;

import com.garrobex.common.ui.editablewebview.EditableWebView;
import com.garrobex.common.ui.richtextformattoolbar.RichTextFormatToolbar;
import com.garrobex.tasksnotes.ui.util.HtmlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits an item's body in an editable web view: as rich text with the format toolbar in edit mode
 * 2, as plain text in edit mode 1. The body is read back through pending requests. While the page
 * has no edit since its content was set or reset, the request is answered at once from that
 * content; otherwise once the page hands its content over.
 */
public class RichTextEditorView extends EditableWebView {

    public interface FocusChangeListener {
        void onFocusChanged(boolean hasFocus);
    }

    public interface ContentChangedListener {
        void onContentChanged();
    }

    public interface TextUpdateListener {
        void onTextUpdated(String html, boolean isHtml);
    }

    private final List<ContentChangedListener> contentListeners = new ArrayList<>();
    private int editMode = 1;
    /**
     * The body as last set, or as last read back from the page.
     */
    private String html;
    private boolean edited;

    public RichTextEditorView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // An empty page, so that a new body can be typed.
        show("", "");
    }

    public void setOnWebViewFocusChangedListener(final FocusChangeListener listener) {
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                listener.onFocusChanged(hasFocus);
            }
        });
    }

    public void setFormatToolbar(final RichTextFormatToolbar toolbar) {
        setRTFToolbar(toolbar);
        setEditMode(editMode);
    }

    public int getEditMode() {
        return editMode;
    }

    /**
     * @param mode 2 for rich text with the format toolbar shown, 1 for plain text.
     */
    public void setEditMode(final int mode) {
        editMode = mode;
        if (getRTFToolbar() != null) {
            getRTFToolbar().setVisibility(mode == 2 ? VISIBLE : GONE);
        }
    }

    public void addContentListener(final ContentChangedListener listener) {
        contentListeners.add(listener);
    }

    public void setHtml(final String html) {
        show(html, html);
    }

    public void setPlainText(final String text) {
        final String html = HtmlUtils.textToHtml(text);
        show(html, HtmlUtils.wrapAsHtml(html));
    }

    private void show(final String body, final String page) {
        html = body;
        edited = false;
        loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }

    /**
     * From now on only new edits count.
     */
    public void resetEditor() {
        edited = false;
        injectScript("_isDocumentDirty = false; connectDocumentObserver(true);");
    }

    /**
     * Hands the body to the listener, as HTML when isHtml is set and as plain text otherwise.
     */
    public void addPendingRequest(final TextUpdateListener listener, final boolean isHtml) {
        if (!edited) {
            deliver(listener, isHtml);
        } else {
            evaluateJavascript("document.body.innerHTML", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    html = fromJson(value);
                    deliver(listener, isHtml);
                }
            });
        }
    }

    private void deliver(final TextUpdateListener listener, final boolean isHtml) {
        listener.onTextUpdated(isHtml ? html : HtmlUtils.htmlToPlainText(html), isHtml);
    }

    /**
     * The body as last set or read back outlives the activity's recreation; the page does not.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle state = new Bundle();
        state.putParcelable("rich_text_editor_view.super", super.onSaveInstanceState());
        state.putString("rich_text_editor_view.html", html);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        final Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("rich_text_editor_view.super"));
        setHtml(bundle.getString("rich_text_editor_view.html"));
    }

    @Override
    protected void onEditorEvent(final Uri event) {
        super.onEditorEvent(event);
        if (event.getQueryParameter("setDirty") != null) {
            edited = true;
            for (ContentChangedListener listener : contentListeners) {
                listener.onContentChanged();
            }
        }
    }
}
