/*
 * Runs every MenuItemDetails listed in the multiselect extra of the launching intent, in list
 * order, then finishes without showing any UI; an absent or empty list just finishes.
 */
package com.garrobex.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

public class MultiIntentActivity extends Activity {
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent sourceIntent = getIntent();
        final ArrayList<MenuItemDetails> detailsList = sourceIntent
                .getParcelableArrayListExtra("com.garrobex.menu.service.multiselect");

        if (detailsList != null && detailsList.size() > 0) {
            for (MenuItemDetails details : detailsList) {
                // execute logs and swallows start failures, so one failing item does not stop the
                // rest.
                details.execute(this);
            }
        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
