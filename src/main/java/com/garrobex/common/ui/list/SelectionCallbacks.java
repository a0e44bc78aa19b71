package com.garrobex.common.ui.list;

/**
 * Callbacks notified when a selection in the bound list starts and ends.
 */
public interface SelectionCallbacks {

  /** Event method for indicating a selection has been made */
  void onSelectionStart();

  /** Event method for indicating the selection has been cleared */
  void onSelectionEnd();

}
