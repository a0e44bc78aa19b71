/*
 * Rich text loader for a task body, bound to the body and body_type columns with the fixed values
 * 2 and 1.
 */
package com.garrobex.tasks.ui.property.binding;

import com.garrobex.tasksnotes.ui.property.a.RichTextLoader;
import com.garrobex.tasksnotes.ui.property.richtext.RichTextEditorView;

public class RichTextBodyBinding extends RichTextLoader {

    public RichTextBodyBinding(RichTextEditorView editor) {
        super("body", "body_type", 2, 1, editor);
    }

}
