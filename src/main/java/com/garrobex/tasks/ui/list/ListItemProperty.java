/*
 * Compound view that inflates a fixed icon-plus-text layout into itself and styles it from XML
 * attributes. The constructor reads the attributes into fields first, then inflates the layout,
 * then setupViews applies those fields to the icon and default text child views. After that,
 * callers change only the text, through setText. onMeasure can widen the measured width up to a
 * multiple of a configured step, and the theme's primary tint is filtered onto the icon only when
 * shouldTintIcon returns false.
 */
package com.garrobex.tasks.ui.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrobex.common.ui.util.ThemeUtils;
import com.garrobex.tasks.R;
import com.garrobex.tasksnotes.ui.util.TaskNotesUtils;

/**
 * The Class ListItemProperty.
 */
public class ListItemProperty extends LinearLayout {

    /** The text appearance res. */
    private int textAppearanceRes;

    /** The icon alpha. */
    private int iconAlpha = 255;

    /** The is rtl. */
    private final boolean isRtl;

    /** The icon margin px. */
    // Margin to apply to icon
    private int iconMarginPx = 0;

    /**
     * Width Step (Size to round up to)
     */
    private int widthStepPx = 0;

    /** The icon resource id. */
    private int iconResId = -1;

    /** The default text resource id. */
    private int defaultTextResId = 0;

    /** The default text view. */
    private TextView defaultTextView;

    /**
     * Instantiates a new List item property.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public ListItemProperty(Context context, AttributeSet attrs) {
        super(context, attrs);
        // isRtl and the attribute fields must be set before setupViews runs, because it reads them
        // to choose the icon, text appearance, text and margin side.
        isRtl = TaskNotesUtils.isRtl(context);
        readAttributes(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert layoutInflater != null;
        // Passing true attaches the layout's children directly to this LinearLayout, so
        // findViewById in setupViews can find them.
        layoutInflater.inflate(R.layout.listitem_property_view, this, true);
        setupViews(context);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Rounding applies only when the parent did not fix the width and a non-zero step was
        // configured; otherwise the normal measurement stands.
        if (widthMode != MeasureSpec.EXACTLY && widthStepPx != 0) {
            int widthRemainder = getMeasuredWidth() % widthStepPx;
            // Worked example with a 48px step: a 100px width leaves remainder 4 and padding 44,
            // giving 144. A 140px width leaves padding 4, which is under half a step, so 48 more
            // is added, giving 192. An exact multiple such as 96 still gains a full step, to 144.
            int widthPadding = (widthStepPx - widthRemainder);

            if (widthStepPx / 2 > widthPadding) {
                widthPadding += widthStepPx;
            }

            int measuredWidth = getMeasuredWidth() + widthPadding;

            if (widthMode == MeasureSpec.AT_MOST) {
                // Under AT_MOST the rounded width is clamped to the size the parent offered.
                measuredWidth = Math.min(getMeasuredWidth() + widthPadding, MeasureSpec.getSize(widthMeasureSpec));
            }

            // The state bits from the super measurement are OR-ed back onto the new width so flags
            // such as MEASURED_STATE_TOO_SMALL are kept.
            setMeasuredDimension(
                    measuredWidth | (getMeasuredWidthAndState() & View.MEASURED_STATE_MASK),
                    getMeasuredHeightAndState()
            );
        }
    }

    /**
     * Read attributes.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ListItemProperty,
                0, 0
        );

        // Only attributes present in the XML are visited, each case being a position in the
        // ListItemProperty styleable array; absent attributes keep the field defaults.
        for (int index = 0; index < a.getIndexCount(); index++) {
            int attr = a.getIndex(index);

            switch (attr) {
                case 0:
                    textAppearanceRes = a.getResourceId(attr, textAppearanceRes);
                    break;
                case 1:
                    defaultTextResId = a.getResourceId(attr, defaultTextResId);
                    break;
                case 2:
                    iconResId = a.getResourceId(attr, iconResId);
                    break;
                case 3:
                    iconMarginPx = a.getDimensionPixelSize(attr, iconMarginPx);
                    break;
                case 4:
                    widthStepPx = a.getDimensionPixelSize(attr, widthStepPx);
                    break;
                case 5:
                    iconAlpha = a.getInteger(attr, iconAlpha);
                    break;
                default:
                    break;
            }
        }
        // The TypedArray goes back to the system pool here and must not be read afterwards.
        a.recycle();
    }

    /**
     * Whether the icon keeps its own colours; when false the theme tint colour is applied.
     *
     * @return true to leave the icon untinted
     */
    protected boolean shouldTintIcon() {
        return false;
    }

    /**
     * Setup views.
     *
     * @param context the context
     */
    private void setupViews(Context context) {
        ImageView iconImageView = (ImageView) findViewById(R.id.property_icon);
        // An icon resource of -1 means none was given, so the icon view keeps whatever the layout
        // set.
        if (iconImageView != null && iconResId != -1) {
            iconImageView.setImageResource(iconResId);
            iconImageView.setImageAlpha(iconAlpha);
            // The colour filter is applied only when shouldTintIcon returns false;
            // ColourListItemProperty returns true and so keeps the icon's own colours. This runs
            // during construction, so an override is called before the subclass's own fields are
            // initialised.
            if (!shouldTintIcon()) {
                iconImageView.setColorFilter(ThemeUtils.getTintColourPrimary(context), PorterDuff.Mode.SRC_ATOP);
            }
        }

        defaultTextView = (TextView) findViewById(R.id.property_default_text);
        if (defaultTextView != null) {
            defaultTextView.setTextAppearance(context, textAppearanceRes);
        }

        if (defaultTextResId != 0) {
            defaultTextView.setText(getContext().getResources().getString(defaultTextResId));
        }

        if (iconMarginPx != 0) {
            LayoutParams iconImageViewLayoutParams = (LayoutParams) iconImageView.getLayoutParams();
            int startMargin = 0;
            int endMargin = iconMarginPx;
            // setMargins takes left and right, so in RTL the margin goes on the icon's left and
            // otherwise on its right.
            if (isRtl) {
                endMargin = 0;
                startMargin = iconMarginPx;
            }
            iconImageViewLayoutParams.setMargins(
                    startMargin,
                    0,
                    endMargin,
                    0
            );
            iconImageView.setLayoutParams(iconImageViewLayoutParams);
        }
    }

    /**
     * Set the view's text
     *
     * @param text string to load into textview.
     */
    public void setText(String text) {
        defaultTextView.setText(text);
    }
}
