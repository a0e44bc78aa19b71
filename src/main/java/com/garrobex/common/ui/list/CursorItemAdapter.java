package com.garrobex.common.ui.list;

import android.content.Context;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.garrobex.widget.listview.BBListView;

/**
 * An Abstract class for a Cursor Adapter which creates and binds List View holders.
 */
public abstract class CursorItemAdapter extends CursorAdapter {
  /**
   * Instantiates a new Cursor Item Adapter.
   *
   * @param context the context
   * @param cursor  the cursor
   * @param flags   the flags
   */
  public CursorItemAdapter(final Context context, final Cursor cursor, final int flags) {
    // The flags are passed unchanged to CursorAdapter, so its FLAG_ constants apply.
    super(context, cursor, flags);
  }

  /**
   * Creates a holder.
   *
   * @param cursor the cursor
   * @param parent the parent
   * @return the new holder
   */
  public abstract BBListView.ItemHolder newHolder(final Cursor cursor, final ViewGroup parent);

  /**
   * Bind holder.
   *
   * @param holder the holder
   * @param cursor the cursor
   */
  public abstract void bindHolder(final BBListView.ItemHolder holder, final Cursor cursor);

}
