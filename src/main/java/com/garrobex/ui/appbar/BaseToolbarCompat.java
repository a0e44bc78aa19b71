/*
 * A support-library Toolbar that asks its subclass for a decorator once, during construction, and
 * passes navigation-button lookups to it. The hook runs inside this constructor, before the
 * subclass's own constructor body and field initializers, so an override must not rely on them.
 */
package com.garrobex.ui.appbar;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

import toolbardecor.ToolbarDecorator;

/**
 * Support-library toolbar whose subclass supplies its decorator.
 */
public abstract class BaseToolbarCompat extends Toolbar {

    private final ToolbarDecorator decorator;

    public BaseToolbarCompat(final Context context, final AttributeSet attrs) {
        // Inflation from XML comes through here, so the theme's appcompat toolbar style is the
        // default style attribute.
        this(context, attrs, android.support.v7.appcompat.R.attr.toolbarStyle);
    }

    public BaseToolbarCompat(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The same default style attribute is given to the decorator, so it reads the attributes
        // the toolbar itself resolved.
        decorator = createToolbarDecorator(attrs, defStyleAttr);
    }

    protected abstract ToolbarDecorator createToolbarDecorator(AttributeSet attrs, int defStyleAttr);

    /**
     * Null while the toolbar shows no navigation icon.
     */
    public View getNavigationButton() {
        return decorator.getNavigationButton();
    }
}
