/*
 * Launch activity that opens the main task list once the profile lock is released.
 */
package com.garrobex.tasks.ui;

import android.content.Intent;

import com.garrobex.common.log.Logger;
import com.garrobex.tasks.ui.list.TasksMainListActivity;
import com.garrobex.tasksnotes.ui.ProfileActivity;

public class TasksPreLaunchActivity extends ProfileActivity {

    final private static String TAG = TasksPreLaunchActivity.class.getSimpleName();

    @Override
    public void releaseProfileLock() {
        Logger.info(TAG, "Launching the main task list activity");
        Intent intent = new Intent(this, TasksMainListActivity.class);
        // The main list starts on top, and this activity is not finished here.
        startActivity(intent);
    }
}
