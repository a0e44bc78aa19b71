package com.garrobex.common.ui.flag;

/**
 * A Flaggable whose isFlagged always reports false.
 */
public class NotFlagged implements Flaggable{
  @Override
  public boolean isFlagged() {
    // Constant; no state is kept, so every instance behaves the same.
    return false;
  }
}
