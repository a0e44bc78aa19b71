/*
 * An inline color picker that shows a fixed palette of 23 colors as tinted image buttons, laid out
 * in a wrapping flow layout. Each button carries its color as its tag. A click stores that color,
 * moves the selection highlight to that button and passes the color to the registered listener.
 * selectColor sets the selection from code, but only for a palette color, and does not call the
 * listener. The highlight works by hiding the background layer of the selected button's layered
 * drawable and restoring it on the previously selected button.
 */
package com.garrobex.common.ui.richtextformattoolbar;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Simple inline color picker
 */
public class ColorPalette extends LinearLayout {

  /**
   * Receives each color chosen by a click; if it is null, a click only updates the selection.
   */
  private OnColorPickedListener colorPickedListener;
  /**
   * The button currently drawn as selected; it is null until the first selection, so
   * updateSelection has nothing to restore on its first call.
   */
  private ImageButton selectedButton;
  /**
   * ARGB value of the current choice; it stays 0 until selectColor accepts a palette color or a
   * button is clicked.
   */
  private int selectedColor;

  interface OnColorPickedListener {
    /**
     * A color is picked.
     *
     * @param colorInt The color in integer.
     */
    void onColorPicked(int colorInt);
  }

  /**
   * Maps each palette color to the string resource used as its button's content description.
   * LinkedHashMap keeps insertion order, so the buttons appear in the order listed below, and the
   * key set is also exactly what selectColor accepts.
   */
  private static Map<Integer, Integer> colorResIds = new LinkedHashMap<>();

  static {
    colorResIds.put(0xFFFF3333, R.string.commonui_rtf_colour_palette_red);
    colorResIds.put(0xFFD12B58, R.string.commonui_rtf_colour_palette_crimson);
    colorResIds.put(0xFFCC3999, R.string.commonui_rtf_colour_palette_violet);
    colorResIds.put(0xFF6B46A6, R.string.commonui_rtf_colour_palette_purple);
    colorResIds.put(0xFF1F497D, R.string.commonui_rtf_colour_palette_midnightBlue);
    colorResIds.put(0xFF4060BF, R.string.commonui_rtf_colour_palette_mediumBlue);
    colorResIds.put(0xFF2F86EF, R.string.commonui_rtf_colour_palette_dodgerBlue);
    colorResIds.put(0xFF0092CC, R.string.commonui_rtf_colour_palette_deepSkyBlue);
    colorResIds.put(0xFF00B0D4, R.string.commonui_rtf_colour_palette_skyBlue);
    colorResIds.put(0xFF029496, R.string.commonui_rtf_colour_palette_darkCyan);
    colorResIds.put(0xFF46A66D, R.string.commonui_rtf_colour_palette_darkSeaGreen);
    colorResIds.put(0xFF6BBA31, R.string.commonui_rtf_colour_palette_limeGreen);
    colorResIds.put(0xFF779933, R.string.commonui_rtf_colour_palette_oliveDrab);
    colorResIds.put(0xFFDCD427, R.string.commonui_rtf_colour_palette_khaki);
    colorResIds.put(0xFFFFBD00, R.string.commonui_rtf_colour_palette_gold);
    colorResIds.put(0xFFFF661A, R.string.commonui_rtf_colour_palette_orange);
    colorResIds.put(0xFFEC4B30, R.string.commonui_rtf_colour_palette_orangeRed);
    colorResIds.put(0xFF965D50, R.string.commonui_rtf_colour_palette_brown);
    colorResIds.put(0xFFFFFFFF, R.string.commonui_rtf_colour_palette_white);
    colorResIds.put(0xFFD2D2D2, R.string.commonui_rtf_colour_palette_lightGray);
    colorResIds.put(0xFF969696, R.string.commonui_rtf_colour_palette_gray);
    colorResIds.put(0xFF646464, R.string.commonui_rtf_colour_palette_dimGray);
    colorResIds.put(0xFF000000, R.string.commonui_rtf_colour_palette_black);
  }


  public ColorPalette(Context context) {
    this(context, null);
  }

  public ColorPalette(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ColorPalette(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs, defStyleAttr);
  }

  int getSelectedColor() {
    return selectedColor;
  }

  /**
   * Set the selected (default) color.
   *
   * @param color The int value for a color.
   * @return True if the new color is valid, false otherwise.
   */
  boolean selectColor(int color) {
    // Only palette colors are accepted; any other value returns false and leaves the current
    // selection and highlight unchanged.
    if (colorResIds.containsKey(color)) {
      selectedColor = color;
      updateSelection();
      return true;
    } else {
      return false;
    }
  }

  void setOnColorPickerListener(OnColorPickedListener listener) {
    colorPickedListener = listener;
  }

  private void init(Context context, AttributeSet attrs, int defStyleAttr) {
    try {
      setOrientation(VERTICAL);
      // Stops the color buttons from taking focus; they can still be clicked.
      setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
      buildButtons(LayoutInflater.from(context));
    } catch (InflateException e) {
      Logger.e("ColorPalette", "Failed to inflate default ColorPalette due to " + e);
      e.printStackTrace();
    }
  }

  private void buildButtons(LayoutInflater inflater) {
    // The flow layout wraps the buttons onto further rows when they don't fit the width, and it is
    // centered inside this vertical layout.
    FlowLayout flowLayout = new FlowLayout(getContext());
    LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    layoutParams.gravity = Gravity.CENTER;
    flowLayout.setLayoutParams(layoutParams);
    this.addView(flowLayout);
    for (int color : colorResIds.keySet()) {
      // The button is inflated with no parent, so the root layout attributes in the XML are
      // ignored and addView below supplies default params.
      ImageButton colorButton = (ImageButton) inflater.inflate(R.layout.commonui_rtf_color_button, null);
      // The boxed color is the tag: the click handler reads it back, and updateSelection finds the
      // button again with findViewWithTag, which compares tags with equals, so a value-equal
      // Integer matches.
      colorButton.setTag(color);
      colorButton.setColorFilter(color);

      colorButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          onColorClicked((Integer) v.getTag());
        }
      });
      // The color's name string becomes the button's accessibility description.
      colorButton.setContentDescription(getContext().getResources().getText(colorResIds.get(color)));
      flowLayout.addView(colorButton);
    }
  }

  private void onColorClicked(int color) {
    // Unlike selectColor, this needs no palette check, because the tag always comes from a palette
    // key.
    selectedColor = color;
    updateSelection();
    if (colorPickedListener != null) {
      colorPickedListener.onColorPicked(selectedColor);
    }
  }

  /**
   * Restores full alpha on the previous button's background layer, then sets the new button's
   * layer to alpha 0; the button drawable must be a layer list containing a layer with id
   * background_layer.
   */
  private void updateSelection() {
    if (selectedButton != null) {
      ((LayerDrawable) selectedButton.getDrawable()).findDrawableByLayerId(R.id.background_layer).setAlpha(255);
    }
    selectedButton = (ImageButton) findViewWithTag(selectedColor);
    ((LayerDrawable) selectedButton.getDrawable()).findDrawableByLayerId(R.id.background_layer).setAlpha(0);
  }
}
