/*
 * Dialog activity for tasks folders that sets the inherited mimeType, viewType and loaderId fields
 * before calling the base onCreate.
 */
package com.garrobex.tasks.ui.folder;

import android.os.Bundle;

import t1.BaseCrudDialogActivity;

public class TasksFolderCrudDialogActivity extends BaseCrudDialogActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mimeType = "vnd.android.cursor.item/vnd.bb.tasks-folder";
        viewType = 50;
        loaderId = 12351;
        super.onCreate(savedInstanceState);
    }
}
