/*
 * Shows a property either as a read-only value (mode 0) or as an editor (mode 1), both inflated
 * from one layout into this frame. The constructor reads XML attributes before inflating, so that
 * initViews can apply them to the children. setMode then shows the child group whose key matches
 * and hides every other one. Clearing the text notifies the change listeners and returns to mode
 * 0. Saved state wraps the superclass state in a Bundle that also holds the mode, so a restored
 * view reopens in the same mode.
 */
package com.garrobex.tasksnotes.ui.property;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrobex.common.ui.util.ThemeUtils;
import com.garrobex.tasksnotes.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A view with two sets of children.  One set is displayed to show a value, another set is displayed to modify the value.
 */
public abstract class PropertyEditView extends FrameLayout implements View.OnClickListener {
    /**
     * Bundle key for the superclass state: the Class string of PropertyEditView itself, so every
     * subclass uses this same key.
     */
    private static final String superStateKey = PropertyEditView.class.toString();
    protected boolean clearable = true;
    protected int iconSrc = -1;
    protected int clearIconSrc = -1;
    protected int hintResId = 0;
    protected int iconMargin = 0;
    protected int textAppearance = android.R.style.TextAppearance_DeviceDefault;
    /**
     * The last value passed to setMode; only this is saved in instance state, not which child is
     * visible.
     */
    private int mode;
    private ImageView clearButton = null;
    private ImageView editIcon = null;
    private TextView defaultText = null;
    /**
     * Maps mode 0 to the display layout and mode 1 to the edit layout; setMode walks every entry,
     * so a mode with no entry hides both.
     */
    private HashMap<Integer, View> viewsByMode = new HashMap<>();
    private List<ChangeListener> changeListeners = new ArrayList<>();

    /**
     * Initialises a PropertyEditView in Display mode with no change listener.
     *
     * @param context The context
     * @param attrs   Attributes for this view.
     */
    public PropertyEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Initialises a PropertyEditView in the given mode.
     *
     * @param context     The context
     * @param attrs       Attributes for this view.
     * @param displayMode 0 to display display view mode or 1 to show edit view mode.
     */
    public PropertyEditView(Context context, AttributeSet attrs, int displayMode) {
        super(context, attrs);
        readAttributes(context, attrs);

        // Attributes must already be read here, because initViews uses iconMargin, iconSrc,
        // hintResId and the other attribute fields.
        inflate(getContext(), R.layout.tasksnotesui_property_edit_view, this);
        initViews(context);
        viewsByMode.put(0, findViewById(R.id.property_view_layout));
        viewsByMode.put(1, findViewById(R.id.property_edit_layout));
        setMode(displayMode);
    }

    /**
     * Applies the attribute values to the optional children; any child missing from the layout is
     * skipped. The icon column takes the width iconMargin, which is 0 when the attribute is
     * absent.
     */
    private void initViews(Context context) {
        RelativeLayout icon = (RelativeLayout) findViewById(R.id.property_icon_layout);
        if (null != icon) {
            icon.getLayoutParams().width = iconMargin;
        }

        editIcon = (ImageView) findViewById(R.id.property_edit_icon);
        // The -1 sentinel means no iconSrc attribute was given, so the layout's own image and tint
        // are kept.
        if (null != editIcon && -1 != iconSrc) {
            editIcon.setImageResource(iconSrc);
            editIcon.setColorFilter(ThemeUtils.getTintColourPrimary(context));
        }

        defaultText = (TextView) findViewById(R.id.property_edit_default_text);
        if (null != defaultText) {
            defaultText.setTextAppearance(context, textAppearance);
            if (0 != hintResId) {
                defaultText.setHint(hintResId);
            }
        }

        clearButton = (ImageView) findViewById(R.id.property_edit_clear);
        if (null != clearButton) {
            clearButton.setOnClickListener(this);
            // The clear button starts hidden; only notifyChanged makes it visible again, and only
            // while clearable is set and there is text.
            clearButton.setVisibility(GONE);
            if (-1 != clearIconSrc) {
                clearButton.setImageResource(clearIconSrc);
            }
        }
    }

    public boolean isTextEmpty() {
        // Counts a missing text view and null text as empty, as well as zero length.
        return null == defaultText || null == defaultText.getText() || 0 == defaultText.getText().length();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PropertyEditView, 0, 0);
        // Walks only the attributes actually present, so each absent attribute keeps its field's
        // default.
        for (int index = 0; index < a.getIndexCount(); ++index) {
            int e = a.getIndex(index);
            if (e == R.styleable.PropertyEditView_android_hint) {
                hintResId = a.getResourceId(e, hintResId);
            } else if (e == R.styleable.PropertyEditView_iconMargin) {
                iconMargin = a.getDimensionPixelSize(e, iconMargin);
            } else if (e == R.styleable.PropertyEditView_android_textAppearance) {
                textAppearance = a.getResourceId(e, textAppearance);
            } else if (e == R.styleable.PropertyEditView_clearable) {
                clearable = a.getBoolean(e, clearable);
            } else if (e == R.styleable.PropertyEditView_iconSrc) {
                iconSrc = a.getResourceId(e, iconSrc);
            } else if (e == R.styleable.PropertyEditView_clearIconSrc) {
                clearIconSrc = a.getResourceId(e, clearIconSrc);
            }
        }
        // The TypedArray is handed back to the system once read; it must not be used after this.
        a.recycle();
    }

    protected void notifyChanged() {
        for (ChangeListener changeListener : changeListeners) {
            changeListener.onChanged();
        }
        // Shows the clear button for non-empty text and hides it for empty text, after the
        // listeners have run.
        if (clearable) {
            clearButton.setVisibility(isTextEmpty() ? GONE : VISIBLE);
        }
    }

    protected void clearText() {
        // Listeners are told only when there was text to remove, but the view goes back to display
        // mode in every case.
        if (null != defaultText && 0 < defaultText.getText().length()) {
            defaultText.setText(null);
            notifyChanged();
        }
        setMode(0);
    }

    @Override
    public void onClick(View v) {
        if (v == clearButton) {
            clearText();
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The mode is applied before the wrapped state is passed up. A state that is not a Bundle,
        // or has no wrapped entry, reaches the superclass unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            if (bundle.containsKey("tasksnotesui_property_edit_view.mode")) {
                setMode(bundle.getInt("tasksnotesui_property_edit_view.mode"));
            }
            if (bundle.containsKey(superStateKey)) {
                super.onRestoreInstanceState(bundle.getParcelable(superStateKey));
                return;
            }
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        Bundle savedState = new Bundle();
        savedState.putInt("tasksnotesui_property_edit_view.mode", mode);
        savedState.putParcelable(superStateKey, parcelable);
        return savedState;
    }

    /**
     * Changes the view mode.  Swapping between showing the value and being able to change it.
     *
     * @param displayMode The new display mode 0 for Display mode 1 for Edit mode.
     */
    public void setMode(int displayMode) {
        mode = displayMode;
        for (Integer key : viewsByMode.keySet()) {
            // The Integer key is unboxed for this comparison, so it matches by value, not by
            // identity.
            viewsByMode.get(key).setVisibility(key == displayMode ? VISIBLE : GONE);
        }
    }

    /**
     * Routes the listener to the default text child instead of this frame, so taps on the text
     * reach it; nothing is attached when that child is absent.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        if (null != defaultText) {
            defaultText.setOnClickListener(listener);
        }
    }

    /**
     * Adds a listener to the list of change listeners.
     *
     * @param listener The listener to be added.
     */
    public void addChangeListener(ChangeListener listener) {
        // A listener equal to one already added is ignored, so each one is called at most once per
        // change.
        if (!changeListeners.contains(listener)) {
            changeListeners.add(listener);
        }
    }

    /**
     * Interface for being notified when a PropertyEditView's value changes.
     */
    public interface ChangeListener {
        /**
         * Called any time the EditView's value changes
         */
        void onChanged();
    }

}
