package com.garrobex.common.ui.flag;

/**
 * Anything that can report whether it is flagged.
 */
public interface Flaggable {

  public boolean isFlagged();

}
