package com.garrobex.ui.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toolbar;

import toolbardecor.ToolbarDecorator;

/**
 * Platform toolbar whose subclass supplies its decorator.
 */
public abstract class BaseToolbar extends Toolbar {

    private final ToolbarDecorator decorator;

    public BaseToolbar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        decorator = createDecorator(attrs, 0, 0);
    }

    protected abstract ToolbarDecorator createDecorator(AttributeSet attrs, int defStyleAttr, int defStyleRes);

    /**
     * Null while the toolbar shows no navigation icon.
     */
    public View getNavigationButton() {
        return decorator.getNavigationButton();
    }
}
