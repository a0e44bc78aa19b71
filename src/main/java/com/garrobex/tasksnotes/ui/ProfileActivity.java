/*
 * Marks activities holding a lock that the permission gate releases before finishing them.
 */
package com.garrobex.tasksnotes.ui;

import android.app.Activity;

public abstract class ProfileActivity extends Activity {
    public abstract void releaseProfileLock();
}
