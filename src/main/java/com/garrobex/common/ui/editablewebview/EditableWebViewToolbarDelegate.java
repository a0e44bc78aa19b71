package com.garrobex.common.ui.editablewebview;

import android.graphics.Color;
import android.text.TextUtils;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.richtextformattoolbar.FormatActionListener;
import com.garrobex.common.ui.richtextformattoolbar.RTFToolbarStateModel;
import com.garrobex.common.ui.richtextformattoolbar.RichTextFormatToolbar;
import com.garrobex.common.ui.richtextformattoolbar.RichTextFormatToolbar.FontSize;

public class EditableWebViewToolbarDelegate implements FormatActionListener {
    private EditableWebView webView;
    /**
     * Last font size reported by the page, on the 1 to 7 scale of execCommand('fontSize'). Steps
     * are taken from it without clamping, so Smaller at 1 sends 0 and Larger at 7 sends 8.
     */
    private int fontSize = 7;
    private int defaultFontSize = 7;
    /**
     * The first numeric size read becomes defaultFontSize, which a font size reset returns to.
     */
    private boolean firstStateSync = true;
    private RTFToolbarStateModel toolbarStates = null;

    public EditableWebViewToolbarDelegate(EditableWebView webView) {
        this.webView = webView;
    }
    
    @Override
    public void onBoldChanged(boolean value) {
        execCommand("bold", null);
    }

    @Override
    public void onItalicChanged(boolean value) {
        execCommand("italic", null);
    }

    @Override
    public void onUnderlineChanged(boolean value) {
        execCommand("underline", null);
    }

    @Override
    public void onUnorderedListChanged(boolean value) {
        //If the current state is checkbox, then remove the checkbox class, else just a unorderedlist
        if (!value || toolbarStates == null || !toolbarStates.isCheckboxList()) {
            // Skipped when turning bullets on inside a checkbox list, because the toggle would
            // remove the list. Clearing the list's class below then converts it in place.
            execCommand("insertUnorderedList", null);
        }

        if (value) {
            webView.injectScript(String.format(" setCssClassListForListNode('%s');", ""));
        }

        //Post activity event to the native webview to sync with the contentEditable dom
        webView.syncFormatStates();
    }

    @Override
    public void onCheckboxListChanged(boolean value) {
        //If the current state is bullets, keep the list and only change its class
        if (!value || toolbarStates == null || !toolbarStates.isUnorderedList()) {
            // Likewise skipped when a bullet list becomes a checkbox list; only its class and
            // listeners change.
            execCommand("insertUnorderedList", null);
        }

        if (value) {
            webView.injectScript(" setupInsertedCheckboxList('bbcheckboxlist');");
        }

        webView.syncFormatStates();
    }

    @Override
    public void onOrderedListChanged(boolean value) {
        execCommand("insertOrderedList", null);
    }

    @Override
    public void onFontSizeChanged(FontSize value) {
        execCommand("fontSize",
                value == FontSize.Smaller ? Integer.valueOf(fontSize - 1).toString()
                        : value == FontSize.Larger ? Integer.valueOf(fontSize + 1).toString() :
                        String.valueOf(defaultFontSize));
    }

    @Override
    public void onTextColorPicked(int color) {
        execCommand("foreColor", String.format("rgb(%s,%s,%s)", Integer.toString(Color.red(color),10), Integer.toString(Color.green(color), 10), Integer.toString(Color.blue(color), 10)));
    }

    /**
     * Get the format states a de-serialize back into java readable format.
     */
    void applyFormatStates(final String formatStates) {
        RichTextFormatToolbar toolbar = webView.getRTFToolbar();
        if (toolbarStates == null) {
            // Fetched once. After that, the same model is updated in place and handed back to the
            // toolbar.
            toolbarStates = toolbar.getCurrentStates();
        }

        // TextUtils.split keeps trailing empty strings, so eight values give nine fields, e.g.
        // 'true;false;false;false;false;3;rgb(0, 0, 0);false;'.
        String[] attributes = TextUtils.split(formatStates, ";");
        if (attributes.length == 9) {
            if (!attributes[0].isEmpty()) {
                // Strictly parse whether it is 'true' or 'false'
                toolbarStates.setBold(Boolean.parseBoolean(attributes[0]));
            }
            if (!attributes[1].isEmpty()) {
                toolbarStates.setItalic(Boolean.parseBoolean(attributes[1]));
            }
            if (!attributes[2].isEmpty()) {
                toolbarStates.setUnderline(Boolean.parseBoolean(attributes[2]));
            }
            if (!attributes[3].isEmpty()) {
                toolbarStates.setUnorderedList(Boolean.parseBoolean(attributes[3]));
            }
            if (!attributes[4].isEmpty()) {
                toolbarStates.setOrderedList(Boolean.parseBoolean(attributes[4]));
            }
            if (!attributes[5].isEmpty()) {
                try {
                    fontSize = Integer.parseInt(attributes[5]);
                    if (firstStateSync) {
                        defaultFontSize = fontSize;
                        firstStateSync = false;
                    }
                } catch (NumberFormatException e) {
                    // An indeterminate font size is reported as 'false'
                }
            }
            if (!attributes[6].isEmpty()) {
                toolbarStates.setTextColor(EditableWebViewToolbarDelegate.parseColor(attributes[6]));
            }

            if (!attributes[7].isEmpty()) {
                //Strictly parse whether it is 'true' or 'false'
                toolbarStates.setCheckboxList(Boolean.parseBoolean(attributes[7]));
            }
            toolbar.setToolbarStates(toolbarStates);
        } else {
            Logger.e("RTFToolbarDelegate" , "Unexpected format states for the current node - " + formatStates + " Not syncing with toolbar UI");
        }
    }

    /**
     * execute the JS command md via a call to web view
     */
    private void execCommand(String command, String value) {
        // Produces document.execCommand('bold'); or, with a value, document.execCommand('fontSize'
        // , false , '4');. The value is quoted without escaping, so it must not contain a single
        // quote.
        String script = "document.execCommand('" + command;
        if (value != null) {
            script += "' , false , '" + value;
        }
        script += "');";
        webView.evaluateJavascript(script , null);
    }

    /**
     * parse the color string md into RGB text color value
     * 
     * @param color
     *            RGB String in the format "rgb(r, g, b)"
     * @return Android color value
     */
    public static int parseColor(String color) {
        // Returns 0 for null, empty or unparsable input.
        int result = 0;
        if (color != null && !color.isEmpty()) {
            try {
                String[] c = TextUtils.split(color, ",");
                // Drops the 'rgb(' prefix, so 'rgb(12, 34, 56)' yields 12, 34 and 56. 'rgba(1, 2,
                // 3, 0.5)' leaves '(1', fails to parse and returns 0.
                c[0] = c[0].substring(4).trim();
                c[1] = c[1].trim();
                c[2] = c[2].replace(')', ' ').trim();
                result = Color.rgb(Integer.parseInt(c[0]), Integer.parseInt(c[1]), Integer.parseInt(c[2]));
            } catch (Exception e) { // Essentially catching NumberFormatException or IndexOutOfBoundException
            }
        }
        return result;
    }
}
