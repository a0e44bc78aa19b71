package com.garrobex.common.ui.list;

import android.app.LoaderManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;

import com.garrobex.common.filter.CursorFilter;
import com.garrobex.menu.MenuItemDetails;

/**
 * Delegate bound to the BbListFragment, used to supply data to the fragment and to
 * provide the action menu for selected items.
 */
public interface ListFragmentDelegate extends ListFragmentHost {

    /**
     * Must not return null. The fragment throws NullPointerException when it creates its view if
     * it does.
     */
    ListCursorAdapter getAdapter2();

    CursorFilter<Cursor> getPrimaryCursorLoader();

    CursorFilter<Cursor> getSecondaryCursorLoader();

    CursorFilter<Cursor> getTertiaryCursorLoader();

    void startData(LoaderManager manager, int id);

    void showActionMenu(Menu menu, Bundle data, MenuItemDetails.DetailsHandler callback);

    void stopData(LoaderManager manager, int id);

    /**
     * Called with true when the action mode is created and with false when it is destroyed.
     */
    void setSelectionMode(boolean activated);
}
