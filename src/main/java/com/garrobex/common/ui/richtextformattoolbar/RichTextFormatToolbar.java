/*
 * A toolbar view that inflates a default layout of format buttons, toggles them on click, keeps
 * the result in an RTFToolbarStateModel and reports each change to a FormatActionListener. Each
 * button carries its format flag as a string tag. Style and list buttons flip their activated
 * state and a model flag. The font and color buttons open one of two panels, which are inflated on
 * demand, and each hides the other. A controller pushes state in with setToolbarStates and reads a
 * copy back with getCurrentStates, while an optional ColorAdapter maps colors going into the
 * palette and again before they are reported. Button visibility follows a bit mask over the same
 * tag flags.
 */
package com.garrobex.common.ui.richtextformattoolbar;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.R;
import com.garrobex.common.ui.util.ThemeUtils;

import java.util.HashMap;

/**
 * A simple rich text format formatting toolbar.
 */
public class RichTextFormatToolbar extends LinearLayout implements ColorPalette.OnColorPickedListener {

    // Root view that holds the toolbar buttons.
    private ViewGroup toolbarView;

    /**
     * Optional; when it is null, colors pass unchanged between the state model, the palette and
     * the listener.
     */
    private ColorAdapter colorAdapter;

    /**
     * Ids looped over for binding, theming and visibility; each must name an ImageButton in the
     * inflated layout whose tag is a numeric string.
     */
    private final int[] buttonIds = new int[]{
            R.id.rtf_button_bold,
            R.id.rtf_button_italic,
            R.id.rtf_button_underline,
            R.id.rtf_button_unordered_list,
            R.id.rtf_button_ordered_list,
            R.id.rtf_button_ordered_list,
            R.id.rtf_button_font_selector,
            R.id.rtf_button_color_picker,
            R.id.rtf_button_checkbox_list
    };

    /**
     * The state instance owned by the toolbar: setToolbarStates copies values into it and
     * getCurrentStates hands out copies, so callers never hold this reference.
     */
    private RTFToolbarStateModel states = new RTFToolbarStateModel();
    /**
     * Button views by id, filled in bindButtons; setButtonActivated and setButtonVisible look
     * buttons up here and skip any id not mapped to an ImageButton.
     */
    private HashMap<Integer, View> buttonViews = new HashMap<>();
    // Every button except the checkbox list (flag 128) is visible by default.
    private int visibleState = 127;

    // Font resizer panel.
    private LinearLayout fontResizer;
    /**
     * Null until ensureColorPicker finds the palette in the layout or inflates it from its stub.
     */
    private ColorPalette colorPicker;

    private FormatActionListener formatActionListener;
    private VisibilityChangedListener visibilityChangedListener;

    /**
     * Visibility changed listener for RichTextFormatToolbar.
     * implements this and pass it to RichTextFormatToolbar.
     */
    public interface VisibilityChangedListener {

        /**
         * Will be called when the visibility in RichTextFormatToolbar is changed.
         * @param visibility value can be View.VISIBLE or View.GONE
         */
        void onVisibilityChanged(int visibility);
    }

    /**
     * Different font size available.
     */
    public enum FontSize {Smaller, Normal, Larger}

    public RichTextFormatToolbar(Context context) {
        this(context,null,0);
    }

    public RichTextFormatToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichTextFormatToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        init(context,attrs,defStyleAttr);
    }

    public void setFormatActionListener(FormatActionListener formatActionListener){
        this.formatActionListener = formatActionListener;
    }

    public void setVisibilityChangedListener(VisibilityChangedListener visibilityChangedListener){
        this.visibilityChangedListener = visibilityChangedListener;
    }

    @Override
    public void setVisibility(int visibility) {
        // Only a real change is applied and reported, so setting the same visibility twice calls
        // the listener once.
        if(this.getVisibility() != visibility){
            super.setVisibility(visibility);
            if(null != this.visibilityChangedListener){
                visibilityChangedListener.onVisibilityChanged(visibility);
            }
        }
    }

    /**
     * Set the states of the RTF toolbar buttons. This is supplied from the controller that calls this.
     * @param states RTFToolbarStateModel which can be saved.
     * @see RTFToolbarStateModel#copyFrom
     */
    public void setToolbarStates(RTFToolbarStateModel states) {
        //If the state in view is different from the making model, use new state by copying.
        //When the objects are the same, then avoid to copy for performance.
        if (null != states && !this.states.equals(states)) {
            this.states.copyFrom(states);
        }

        // This runs even when nothing was copied, so the panels close and the buttons are redrawn
        // from the model on every call.
        refreshStates();
    }

    /**
     * Set the visible state of the whole toolbar. It takes format Bitwise operation
     *
     * @param visibleState Flags for toolbar buttons state. (for each button)
     */
    public void setToolbarVisibleState(int visibleState) {
        // The mask is stored first, so getToolbarVisibleState returns it as given.
        this.visibleState = visibleState;
        for (int buttonId : this.buttonIds) {
            View view = findViewById(buttonId);
            // With the default mask 127, the checkbox button (tag 128) gives 128 & 127 = 0 and is
            // hidden, while bold (tag 1) gives 1 and stays visible.
            int flag = Integer.parseInt(view.getTag().toString());
            this.setButtonVisible(buttonId, (flag & this.visibleState) != 0);
        }
    }

    /**
     * Get the visible state of the toolbar
     *
     * @return The visible state in Int type. Apply and operator to check with flags.
     */
    public int getToolbarVisibleState() {
        return this.visibleState;
    }

    /**
     * Get the current toolbar states.
     * Save this model, which can be restored by calling {@link #setToolbarStates}
     * @return A copy of the current RTFToolbarStateModel.
     */
    public RTFToolbarStateModel getCurrentStates() {
        // The caller gets an independent copy, so changing it does not affect the toolbar until it
        // is passed back through setToolbarStates.
        return states.copy();
    }

    /**
     * Called after the activated state flips and before the model and listener are updated, with
     * the button's tag flag as id.
     */
    protected void onButtonToggled(int id, boolean isOn) {
        // Hook for subclasses; does nothing by default.
    }


    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated against this view so its layout params apply, but attached by the addView
            // call below.
            toolbarView = (ViewGroup) inflater.inflate(R.layout.commonui_rtf_toolbar_default, this, false);
            toolbarView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

            this.setClickable(true);
            addView(toolbarView);

            this.setFocusable(false);

            //Bind buttons
            bindButtons();

            // Theming needs the buttons bound first, and through ensureFontResizer it also tries
            // to inflate the font panel during construction.
            setDarkTheme(ThemeUtils.isDefaultProfile(context));

            //update the button visibility with the default visible state.
            this.setToolbarVisibleState(this.visibleState);

        } catch (InflateException e) {
            Logger.e("RichTextFormatToolbar", "Failed to inflate RTF toolbar due to " + e);
            e.printStackTrace();
        }
    }

    public void setDarkTheme(boolean isDarkTheme) {
        Context context = this.getContext();
        // The background comes from the theme helper whatever the flag is; only the button
        // background drawables depend on isDarkTheme.
        int backgroundColour = ThemeUtils.getBackgroundColourSecondary(context);
        toolbarView.setBackgroundColor(backgroundColour);

        for (int id : this.buttonIds) {
            ImageButton button = (ImageButton) this.findViewById(id);
            if (isDarkTheme) {
                button.setBackgroundResource(R.drawable.commonui_rtf_format_button_selector_dark);
            } else {
                button.setBackgroundResource(R.drawable.commonui_rtf_format_button_selector_light);
            }

            // Icons are tinted with the primary text color; updateColorPicker later re-tints the
            // color button with the selected text color.
            button.setColorFilter(ThemeUtils.getTextColourPrimary(context));
        }

        if (fontResizer == null){
            ensureFontResizer();
        }

        if (fontResizer != null) {
            // In the font panel, TextView children are the size options and get the text color;
            // any other child is given the divider color.
            for (int i = 0; i < fontResizer.getChildCount(); i++) {
                if (fontResizer.getChildAt(i) instanceof TextView) {
                    TextView textView = (TextView) fontResizer.getChildAt(i);
                    textView.setTextColor(ThemeUtils.getTextColourPrimary(context));
                }else if(fontResizer.getChildAt(i) != null){
                    fontResizer.getChildAt(i).setBackgroundColor(ContextCompat.getColor(context, R.color.commonui_rtf_divider_inverse));
                }
            }
        }
    }

    private void bindButtons() {
        for (int id : buttonIds) {
            final View button = this.findViewById(id);
            buttonViews.put(id, button);

            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the button's format flag.
                    int id = Integer.parseInt((String) v.getTag());
                    // The tag, not the view id, chooses the action in handleButtonClick.
                    handleButtonClick(id, v);
                }
            });
        }
    }

    private void handleButtonClick(int id, View v) {
        //Toggles the button
        v.setActivated(!v.isActivated());
        boolean isOn = v.isActivated();
        // Let subclass handle the button change event.
        this.onButtonToggled(id, isOn);

        switch (id) {
            case 1: // bold
                states.setBold(isOn);
                if(formatActionListener != null){
                    formatActionListener.onBoldChanged(isOn);
                }
                break;
            case 2: // italic
                states.setItalic(isOn);
                if(formatActionListener != null){
                    formatActionListener.onItalicChanged(isOn);
                }
                break;
            case 4: // underline
                states.setUnderline(isOn);
                if(formatActionListener != null){
                    formatActionListener.onUnderlineChanged(isOn);
                }
                break;
            case 8: // unordered list
                states.setUnorderedList(isOn);
                if(formatActionListener != null){
                    formatActionListener.onUnorderedListChanged(isOn);
                }
                break;
            case 16: // ordered list
                states.setOrderedList(isOn);
                if(formatActionListener != null){
                    formatActionListener.onOrderedListChanged(isOn);
                }
                break;
            case 128: // checkbox list
                this.states.setCheckboxList(isOn);
                if (this.formatActionListener != null) {
                    formatActionListener.onCheckboxListChanged(isOn);
                }
                break;
            // Only one panel shows at a time: the palette is hidden first, which also deactivates
            // the color button, and then the font panel is toggled.
            case 32: // font size selector
                hidePanel(colorPicker);
                ensureFontResizer();
                fontResizer.setVisibility(fontResizer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            // This mirrors the font case: the font panel is hidden before the palette is toggled.
            case 64: // color picker
                hidePanel(fontResizer);
                ensureColorPicker();
                colorPicker.setVisibility(colorPicker.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            // A tag that isn't one of these eight flags is logged and ignored, though the button's
            // activated state has already flipped.
            default:
                Logger.e("RichTextFormatToolbar", "Internal error: could not find format option");
                break;
        }

    }

    private void refreshStates() {
        // Both panels are closed before the state is reapplied, and hidePanel also deactivates
        // their buttons.
        hidePanel(fontResizer);
        hidePanel(colorPicker);

        setButtonActivated(R.id.rtf_button_bold, states.isBold());
        setButtonActivated(R.id.rtf_button_italic, states.isItalic());
        setButtonActivated(R.id.rtf_button_underline, states.isUnderline());
        setButtonActivated(R.id.rtf_button_unordered_list, states.isUnorderedList());
        setButtonActivated(R.id.rtf_button_ordered_list, states.isOrderedList());
        setButtonActivated(R.id.rtf_button_checkbox_list, states.isCheckboxList());

        updateColorPicker();
    }

    private void setButtonActivated(int resId, boolean bActiviate) {
        // A missing entry yields null, which fails the instanceof check, so unknown ids are
        // ignored.
        if (buttonViews.get(resId) instanceof ImageButton) {
            ImageButton button = (ImageButton) buttonViews.get(resId);
            button.setActivated(bActiviate);
        }
    }

    /**
     * Set the color adapter for the RTF toolbar.
     *
     * @param adapter Implementation of the adapter.
     */
    public void setColorAdapter(ColorAdapter adapter) {
        colorAdapter = adapter;
    }

    /**
     * Get the text color to show as selected, adapted by the color adapter if one is set.
     *
     * @return color int value.
     */
    private int getSelectedColor() {
        int color = states.getTextColor();
        // The adapter maps the stored text color to the color to show as selected; without an
        // adapter, black 0xFF000000 is shown as itself.
        return colorAdapter != null ? colorAdapter.getSelectedColor(color) : color;
    }

    private int getPickedColor() {
        int color = states.getTextColor();
        // The adapter turns the stored palette value into the color the listener receives.
        return colorAdapter != null ? colorAdapter.getPickedColor(color) : color;
    }


    private void updateColorPicker() {
        int color = getSelectedColor();
        // Nothing changes unless the color button was bound as an ImageButton.
        if (buttonViews.get(R.id.rtf_button_color_picker) instanceof ImageButton) {
            ImageButton button = (ImageButton) buttonViews.get(R.id.rtf_button_color_picker);
            button.setColorFilter(color);
            // The picker color records the displayed value, so equals takes it into account when a
            // controller pushes a state.
            states.setPickerColor(color);
            setButtonActivated(R.id.rtf_button_color_picker, false);

            // Update the color picker panel.
            ensureColorPicker();
            if (colorPicker != null) {
                // If the adapted color isn't in the palette, selectColor returns false and the old
                // highlight stays.
                colorPicker.selectColor(color);
            }
        }
    }

    private void setButtonVisible(int resId, boolean bVisible) {
        if (buttonViews.get(resId) instanceof ImageButton) {
            ImageButton button = (ImageButton) buttonViews.get(resId);
            button.setVisibility(bVisible ? VISIBLE : GONE);

            //Special rules to fix the separators
            ViewGroup buttonsContainer = (ViewGroup) this.findViewById(R.id.buttonsContainer);
            // This relies on the layout putting each button's separator directly after it in
            // buttonsContainer; past the last child, getChildAt returns null and only the button
            // changes.
            int indexOfChild = buttonsContainer.indexOfChild(button);

            //Assume that each child will be [button] and [separator]
            int nextId = indexOfChild + 1;
            View separator = buttonsContainer.getChildAt(nextId);
            if (separator != null) {
                separator.setVisibility(bVisible ? VISIBLE : GONE);
            }
        }
    }

    private void ensureColorPicker() {
        if (colorPicker == null) {
            View view = findViewById(R.id.colorPicker);
            // If the palette is already in the layout it is used directly; otherwise the stub is
            // inflated.
            if (view == null) {
                ViewStub stub = (ViewStub) findViewById(R.id.colorPickerStub);
                if (stub == null) {
                    Logger.e("RichTextFormatToolbar", "Unable to inflate inplace color picker.");
                    return;
                }
                view = stub.inflate();
                // Key -1 stores the id of the button that opens this panel; hidePanel reads it to
                // deactivate that button.
                view.setTag(-1, R.id.rtf_button_color_picker);
            }
            colorPicker = (ColorPalette) view;
            // The initial selection and the listener are set once, when the field is first
            // assigned.
            colorPicker.selectColor(getSelectedColor());
            colorPicker.setOnColorPickerListener(this);
        }
    }

    @Override
    public void onColorPicked(int colorInt) {
        // The raw palette color is stored; the adapter is applied only for display and for the
        // reported value.
        states.setTextColor(colorInt);
        updateColorPicker();
        // The palette is hidden directly, since updateColorPicker has already deactivated the
        // color button.
        colorPicker.setVisibility(View.GONE);

        if (formatActionListener != null) {
            formatActionListener.onTextColorPicked(getPickedColor());
        }
    }

    private void ensureFontResizer() {
        if (fontResizer == null) {
            View view = findViewById(R.id.fontResizer);
            if (view == null) {
                ViewStub stub = (ViewStub) findViewById(R.id.fontSizerStub);
                if (stub == null) {
                    Logger.e("RichTextFormatToolbar", "Unable to inflate inplace font resizer.");
                    return;
                }
                view = stub.inflate();
                view.setTag(-1, R.id.rtf_button_font_selector);
            }
            fontResizer = (LinearLayout) view;
            fontResizer.setVerticalScrollBarEnabled(false);

            // Click handlers are attached once, on the panel's TextView children only.
            for (int i = 0; i < fontResizer.getChildCount(); i++) {
                if (fontResizer.getChildAt(i) instanceof TextView) {
                    TextView textView = (TextView) fontResizer.getChildAt(i);
                    textView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // The tag text must match a FontSize constant exactly, for example
                            // Larger, or valueOf throws.
                            states.setFontSize(FontSize.valueOf(view.getTag().toString()));
                            fontResizer.setVisibility(View.GONE);
                            setButtonActivated(R.id.rtf_button_font_selector, false);
                            if (formatActionListener != null) {
                                formatActionListener.onFontSizeChanged(states.getFontSize());
                            }
                        }
                    });
                }
            }
        }
    }

    private void hidePanel(View panel) {
        // Null or already hidden panels are skipped, so hiding twice does not touch the button
        // state.
        if (panel != null && panel.getVisibility() != View.GONE) {
            panel.setVisibility(View.GONE);
            // Reads back the opener button id that ensureColorPicker or ensureFontResizer stored
            // under key -1.
            Integer resId = (Integer) panel.getTag(-1);
            setButtonActivated(resId, false);
        }
    }
}
