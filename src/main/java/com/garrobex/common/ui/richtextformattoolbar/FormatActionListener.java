package com.garrobex.common.ui.richtextformattoolbar;

/**
 * Listener to send back the button press action.
 */
public interface FormatActionListener {
  /**
   * Call back when font size is changed.
   * @param size font size.
   */
  void onFontSizeChanged(RichTextFormatToolbar.FontSize size);

  /**
   * Call back when bold option is changed.
   * @param state True if bold, false otherwise.
   */
  void onBoldChanged(boolean state);

  /**
   * Call back when italic option is changed.
   * @param state True if italic, false otherwise.
   */
  void onItalicChanged(boolean state);

  /**
   * Call back when underline option is changed.
   * @param state True if underline, false otherwise.
   */
  void onUnderlineChanged(boolean state);

  /**
   * Call back when unordered list option is changed.
   * @param state True if unordered list, false otherwise.
   */
  void onUnorderedListChanged(boolean state);

  /**
   * Call back when checkbox list option is changed.
   * @param state True if checkbox list, false otherwise.
   */
  void onCheckboxListChanged(boolean state);

  /**
   * Call back when ordered list option is changed.
   * @param state True if ordered list, false otherwise.
   */
  void onOrderedListChanged(boolean state);

  /**
   * Call back when text color is picked.
   * @param color color int data.
   */
  void onTextColorPicked(int color);
}
