package com.garrobex.common.ui.editablewebview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrobex.common.ui.richtextformattoolbar.RichTextFormatToolbar;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A web view whose page the user edits. Each loaded page gets the editor script, which reports
 * edits and caret moves as requests to its own scheme; they reach onEditorEvent. The format
 * toolbar, when one is set, applies its actions to the page and follows the format at the caret.
 */
public class EditableWebView extends WebView {
    private static final String SCHEME = "defaultcspscheme";
    /**
     * Runs before the editor script. Its requests to SCHEME go to onScriptRequest rather than to
     * the network, and its observer, written against the prefixed name that newer engines
     * dropped, gets the current one.
     */
    private static final String PRELUDE =
            "if (!window.WebKitMutationObserver) { window.WebKitMutationObserver = window.MutationObserver; }"
            + " XMLHttpRequest.prototype.open = (function(open) { return function(method, url) {"
            + " this._url = String(url); return open.apply(this, arguments); }; })(XMLHttpRequest.prototype.open);"
            + " XMLHttpRequest.prototype.send = (function(send) { return function() {"
            + " if (this._url.indexOf('" + SCHEME + ":') == 0) { editorEvents.onScriptRequest(this._url); }"
            + " else { return send.apply(this, arguments); } }; })(XMLHttpRequest.prototype.send);";

    private final EditableWebViewToolbarDelegate toolbarDelegate = new EditableWebViewToolbarDelegate(this);
    private RichTextFormatToolbar toolbar;

    public EditableWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "editorEvents");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                injectScript(PRELUDE + EditableWebViewScripts.editorScript
                        + EditableWebViewScripts.buildPostUriScript(SCHEME)
                        + " document.body.contentEditable = true; connectDocumentObserver(true);"
                        + EditableWebViewScripts.buildMicroFocusScript(null));
            }
        });
    }

    /**
     * Receives the script's requests to its scheme; they come on a background thread.
     */
    @JavascriptInterface
    public void onScriptRequest(final String url) {
        post(new Runnable() {
            @Override
            public void run() {
                onEditorEvent(Uri.parse(url));
            }
        });
    }

    /**
     * Called with each report of the editor script. When the caret moved, the format toolbar
     * follows it, and the caret listeners, which report once each, are armed again.
     */
    protected void onEditorEvent(final Uri event) {
        if (event.getQueryParameter("microFocusChanged") != null) {
            syncFormatStates();
            injectScript(EditableWebViewScripts.buildMicroFocusScript(null));
        }
    }

    public void setRTFToolbar(final RichTextFormatToolbar toolbar) {
        this.toolbar = toolbar;
        toolbar.setFormatActionListener(toolbarDelegate);
    }

    public RichTextFormatToolbar getRTFToolbar() {
        return toolbar;
    }

    public void injectScript(final String script) {
        evaluateJavascript(script, null);
    }

    /**
     * Shows the format at the caret on the format toolbar.
     */
    public void syncFormatStates() {
        if (toolbar != null) {
            evaluateJavascript("queryCommandStates();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    toolbarDelegate.applyFormatStates(fromJson(value));
                }
            });
        }
    }

    /**
     * Script results come as JSON. Returns a string result as its text.
     */
    protected static String fromJson(final String value) {
        try {
            return new JSONArray("[" + value + "]").getString(0);
        } catch (JSONException e) {
            return "";
        }
    }
}
