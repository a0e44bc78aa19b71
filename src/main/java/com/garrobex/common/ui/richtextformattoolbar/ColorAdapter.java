package com.garrobex.common.ui.richtextformattoolbar;

/**
 * Adapter for the RTF toolbar.
 */
public interface ColorAdapter {
  /**
   * Adapt the picked color.
   *
   * @param colorInt The currently selected color.
   * @return The color to pick.
   */
  int getSelectedColor(int colorInt);

  /**
   * Translate the color to send back to the handler.
   *
   * @param pickedColorInt The selected color.
   * @return The Java color int.
   */
  int getPickedColor(int pickedColorInt);
}
