/*
 * Handles a click on a menu item or floating button by first offering the item's details to the
 * details handler, and executing the item only when the handler does not claim the click. For a
 * menu item with no details, the item's own intent is started as an activity or a service, through
 * ProfileUtils when a profile is set.
 */
package com.garrobex.menu;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import com.garrobex.profile.ProfileValue;
import com.garrobex.profile.ProfileUtils;

/**
 * Click listener for menu items and buttons. A click goes first to the item's handler; if the handler does not
 * handle it, the item is executed, as an activity or as a service.
 */
class ItemClickListener implements MenuItem.OnMenuItemClickListener, View.OnClickListener {
    private Context mContext = null;
    /**
     * startAsService and profile only take effect in startIntent, which runs only when details is
     * null; otherwise details.execute applies the item's own settings.
     */
    private boolean startAsService = false;
    private MenuItemDetails details;
    private MenuItemDetails.DetailsHandler detailsHandler;
    private ProfileValue profile = null;

    /*
    Notified after a successful click; always null here.
     */
    private MenuItem.OnMenuItemClickListener clickListener = null;

    ItemClickListener(Context context,
                      boolean startAsService,
                      MenuItemDetails.DetailsHandler detailsHandler,
                      ProfileValue profile,
                      MenuItemDetails details) {
        this.mContext = context;
        this.startAsService = startAsService;
        this.details = details;
        this.clickListener = null;
        this.profile = profile;
        this.detailsHandler = detailsHandler;
    }

    @Deprecated
    private boolean startIntent( Intent intent )
    {
        boolean result = false;
        // A missing intent reports the click as unhandled.
        if( intent == null ) {
            result = false;
        } else {
            if (this.startAsService) {
                if( profile == null ) {
                    mContext.startService( intent );
                } else {
                    ProfileUtils.startService(mContext, profile, intent);
                }
            } else {
                if( profile == null ) {
                    mContext.startActivity(intent);
                } else {
                    ProfileUtils.startActivity(mContext, profile, intent);
                }
            }
            // Nothing here catches exceptions from the start calls, so true means only that a
            // start was attempted without throwing.
            result = true;
        }
        return result;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handled = false;
        // A handler returning true ends the click here, so the item is never executed.
        if (detailsHandler != null) {
            handled = detailsHandler.handle(details);
        }

        if (!handled) {
            if (details != null) {
                handled = details.execute(mContext);
            } else {
                handled = startIntent(item.getIntent());
            }

            if (handled && clickListener != null) {
                clickListener.onMenuItemClick(item);
            }
        }
        return handled;
    }

    @Override
    public void onClick(View view) {
        boolean perform = true;
        if (detailsHandler != null) {
            // Details is executed without a null check, so a button listener needs non-null
            // details.
            perform = !detailsHandler.handle(details);
        }
        if (perform) {
            details.execute(mContext);
        }
    }
}
