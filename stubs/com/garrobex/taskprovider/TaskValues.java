package com.garrobex.taskprovider;

import android.content.ContentValues;

/**
 * Stand-in for the infrastructure app's task value: the values of a new task, as the editor
 * starts from them.
 */
public class TaskValues {
    public String subject = "";
    public String body = "";
    /** 1 plain text, 2 HTML. */
    public int bodyType = 1;
    /** 0 low, 1 normal, 2 high. */
    public int importance = 1;
    public boolean complete = false;
    /** UTC midnight of the due day; 0 is none. */
    public long utcDueDate = 0;
    public long reminderDate = 0;
    public boolean reminderSet = false;

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("subject", subject);
        values.put("body", body);
        values.put("body_type", bodyType);
        values.put("importance", importance);
        values.put("complete", complete);
        values.put("utc_due_date", utcDueDate);
        values.put("reminder_date", reminderDate);
        values.put("reminder_set", reminderSet);
        return values;
    }
}
