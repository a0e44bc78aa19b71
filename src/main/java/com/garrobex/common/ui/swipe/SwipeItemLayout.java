/*
 * Holds a content view and a left view as children and switches which one is visible: showContent
 * shows the content and hides the left view with GONE, and showLeftView does the reverse. Either
 * view may be unset. A list position is stored as a plain value for callers.
 */
package com.garrobex.common.ui.swipe;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class SwipeItemLayout extends LinearLayout {

    private View contentView;
    private View leftView;
    private int position;

    public SwipeItemLayout(final Context context) {
        super(context);
    }

    /**
     * Each call adds the view as another child, so a view that already has a parent makes addView
     * throw IllegalStateException.
     */
    public void setContentView(final View contentView) {
        this.contentView = contentView;
        addView(contentView);
    }

    public void setLeftView(final View leftView) {
        this.leftView = leftView;
        addView(leftView);
    }

    public void setPosition(final int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void showContent() {
        if (null != contentView) {
            contentView.setVisibility(View.VISIBLE);
        }
        if(null != leftView) {
          leftView.setVisibility(View.GONE);
        }
    }

    public void showLeftView() {
        if(null != contentView) {
            contentView.setVisibility(View.GONE);
        }
        if(null != leftView) {
            leftView.setVisibility(View.VISIBLE);
        }
    }

    public View getLeftSwipeView() {
        return  leftView;
    }
}
