/*
 * Supplies the drawer footer: onCreateView inflates the footer layout against the given container
 * without attaching it, leaving attachment to the fragment framework.
 */
package com.garrobex.tasksnotes.ui.accounts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.common.ui.delegate.Delegate;
import com.garrobex.common.ui.delegate.DelegateHost;
import com.garrobex.tasksnotes.ui.R;

public class DrawerFooterFragment extends DelegateHost<Delegate> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.tasksnotesui_drawer_footer,
                container,
                false);
    }
}
