/*
 * When the folder-permissions broadcast arrives, refreshes the main activity's folders with the
 * permitted set from FolderFilter. If MainActivityRef.getInstance() returns null, it only logs the
 * broadcast.
 */
package com.garrobex.tasksnotes.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import c4.FolderFilter;

import com.garrobex.common.log.Logger;

import w3.MainActivityRef;

public class FolderPermissionsChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        final MainActivityRef mainActivity = MainActivityRef.getInstance();

        if (mainActivity == null) {
            Logger.info("TasksNotesCommon", "MainActivity not running... ignoring folders permissions broadcast");
        } else {
            // updateFolders is called statically; the instance is used only as the argument to
            // getPermittedFolders.
            MainActivityRef.updateFolders(FolderFilter.getPermittedFolders(mainActivity));
        }

    }

}
