/*
 * Empty abstract base class with no members; SwipeItemHelper extends it.
 */
package com.garrobex.common.ui.list.swipe;

public abstract class SwipeItemBase {
}
