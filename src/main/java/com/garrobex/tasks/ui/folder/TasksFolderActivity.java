/*
 * Folder screen for tasks that sets the tasks-folder MIME type before the base onCreate runs, uses
 * TasksFolderCrudDialogActivity as its dialog intent and titles the action bar from the tasks
 * string.
 */
package com.garrobex.tasks.ui.folder;

import android.content.Intent;
import android.os.Bundle;

import com.garrobex.tasks.R;

import t3.BaseFolderActivity;

public class TasksFolderActivity extends BaseFolderActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mimeType = "vnd.android.cursor.item/vnd.bb.tasks-folder";
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Intent createCrudDialogIntent() {
        return new Intent(this, TasksFolderCrudDialogActivity.class);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.blackberry_tasks);
    }
}
