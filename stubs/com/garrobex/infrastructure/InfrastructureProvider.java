/*
 * Serves every table from one local SQLite file: onCreate maps the paths of two contracts, under
 * each one's own authority and its unified form, to match codes, and TABLES turns a code into the
 * table or view that query, insert, update and delete then use. Task rows feed the list_items and
 * tags views, which work out display columns, state bits and split tag names on each read.
 * Non-null selections pass through rewriteRegexp before SQLite sees them, and each write that
 * changes rows calls notifyChanged, so observers of the derived URIs and of QueryContent hear of
 * changes made through any of them.
 */
package com.garrobex.infrastructure;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.garrobex.data.query.QueryContent;
import com.garrobex.provider.AccountContract;
import com.garrobex.provider.ListItemContent;
import com.garrobex.provider.contract.Accounts;
import com.garrobex.provider.tasks.TaskItemsContract;
import com.garrobex.provider.tasks.TasksContract;
import com.garrobex.taskprovider.contract.AccountsContract;
import com.garrobex.taskprovider.contract.TagsContract;
import com.garrobex.unified.UnifiedUris;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the content providers of the "infrastructure" app (tasks, list items, tags,
 * accounts, account folders and the property store), which on a device live in that other app.
 * One SQLite database; it answers the URIs of the contracts in stubs/ and their unified forms.
 * {@link InfrastructureSetup#install()} registers it.
 */
public class InfrastructureProvider extends ContentProvider {
    private static final int TASKS = 1;
    private static final int TASK_ID = 2;
    private static final int ITEMS = 3;
    private static final int ITEMS_FILTER = 4;
    private static final int TAGS = 5;
    private static final int PROPERTIES = 6;
    private static final int PROPERTY = 7;
    private static final int ACCOUNTS = 8;
    private static final int ACCOUNT_ID = 9;
    private static final int FOLDERS = 10;

    /** Table or view of each match code, by code. */
    private static final String[] TABLES = {null, "tasks", "tasks", "list_items", "list_items",
            "tags", "properties", "properties", "accounts", "accounts", "folders"};

    /** Sort keys that the list sends: key, ORDER BY, column that gives the section title. */
    private static final String[][] SORTS = {
            {"due_date", "IFNULL(utc_due_date, 0) <= 0, utc_due_date, _id", "utc_due_date"},
            {"title", "primary_text COLLATE NOCASE, _id", "tertiary_text"},
            {"priority", "importance DESC, _id", "importance"},
            {"creation_date", "creation_date DESC, _id DESC", "creation_date"}};

    private static final Pattern REGEXP = Pattern.compile("(\\w+)\\s+REGEXP\\s+\\?", Pattern.CASE_INSENSITIVE);

    /** Routing key that the editor's account binder puts into the values; not a column. */
    private static final String PROFILE_EXTRA = "com.garrobex.extras.profile.id";

    private static final String[] SCHEMA = {
            "CREATE TABLE tasks (_id INTEGER PRIMARY KEY AUTOINCREMENT, accountKey INTEGER DEFAULT 0,"
                    + " mailboxKey INTEGER DEFAULT 0, subject TEXT, body TEXT, body_type INTEGER DEFAULT 1,"
                    + " utc_due_date INTEGER DEFAULT 0, complete INTEGER DEFAULT 0, reminder_date INTEGER DEFAULT 0,"
                    + " reminder_set INTEGER DEFAULT 0, importance INTEGER DEFAULT 1, rrule TEXT,"
                    + " rrule_start_date INTEGER DEFAULT 0, dead_occur INTEGER DEFAULT 0, regenerate INTEGER DEFAULT 0,"
                    + " tags TEXT, creation_date INTEGER, completed_date INTEGER DEFAULT 0)",
            "CREATE VIEW list_items AS SELECT *, '" + TasksContract.CONTENT_URI + "/' || _id AS uri,"
                    + " '" + TasksContract.CONTENT_TYPE + "' AS mime_type, subject AS primary_text,"
                    + " upper(substr(IFNULL(subject, ''), 1, 1)) AS tertiary_text, accountKey AS account_id,"
                    + " (complete != 0) | ((reminder_set != 0) * 2) | ((importance = 2) * 4) | ((importance = 0) * 8)"
                    + " AS state FROM tasks",
            "CREATE VIEW tags AS WITH RECURSIVE split(name, rest) AS (SELECT '', tags || ';' FROM tasks"
                    + " WHERE tags IS NOT NULL UNION ALL SELECT substr(rest, 1, instr(rest, ';') - 1),"
                    + " substr(rest, instr(rest, ';') + 1) FROM split WHERE rest != '')"
                    + " SELECT DISTINCT name FROM split WHERE name != ''",
            "CREATE TABLE accounts (_id INTEGER PRIMARY KEY, capabilities INTEGER, display_name TEXT,"
                    + " type TEXT, profile_id INTEGER DEFAULT 0, color INTEGER)",
            "CREATE TABLE folders (_id INTEGER PRIMARY KEY, account_id INTEGER, type INTEGER, parent_entity_uri TEXT,"
                    + " name TEXT, mime_type TEXT)",
            "CREATE TABLE properties (key TEXT PRIMARY KEY, value TEXT)"};

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        for (Uri base : new Uri[] {TasksContract.CONTENT_URI, AccountContract.Accounts.CONTENT_URI}) {
            for (String authority : new String[] {base.getAuthority(), UnifiedUris.toUnifiedUri(base).getAuthority()}) {
                if (base == TasksContract.CONTENT_URI) {
                    matcher.addURI(authority, "tasks", TASKS);
                    matcher.addURI(authority, "tasks/#", TASK_ID);
                    matcher.addURI(authority, "items", ITEMS);
                    matcher.addURI(authority, "items/filter/*", ITEMS_FILTER);
                    matcher.addURI(authority, "items/tags", TAGS);
                    matcher.addURI(authority, "tags", TAGS);
                    matcher.addURI(authority, "accounts", PROPERTIES);
                    matcher.addURI(authority, "accounts/*", PROPERTY);
                } else {
                    matcher.addURI(authority, "listitems", ITEMS);
                    matcher.addURI(authority, "listitems/filter/*", ITEMS_FILTER);
                    matcher.addURI(authority, "accounts", ACCOUNTS);
                    matcher.addURI(authority, "accounts/#", ACCOUNT_ID);
                    matcher.addURI(authority, "folders", FOLDERS);
                }
            }
        }
        helper = new Database(getContext());
        return true;
    }

    private int match(Uri uri) {
        int code = matcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    @Override
    public String getType(Uri uri) {
        int code = match(uri);
        return code == TASK_ID ? TasksContract.CONTENT_TYPE
                : code == TASKS ? "vnd.android.cursor.dir/vnd.blackberry.task" : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        String table = TABLES[code];
        String[] args = selectionArgs;
        String orderBy = sortOrder;
        String[] sort = null;
        if (code == TASK_ID) {
            selection = and(selection, "_id=?");
            args = plus(args, uri.getLastPathSegment());
        } else if (code == PROPERTY) {
            projection = new String[] {"value"};
            selection = "key=?";
            args = new String[] {uri.getLastPathSegment()};
        } else if (code == ITEMS || code == ITEMS_FILTER) {
            if (code == ITEMS_FILTER) {
                String column = uri.getQueryParameter("filterColumn");
                column = column == null ? "primary_text" : column;
                if (!column.matches("\\w+")) {
                    throw new IllegalArgumentException("Bad filterColumn " + column);
                }
                selection = and(selection, column + " LIKE ? ESCAPE '\\'");
                args = plus(args, "%" + uri.getPathSegments().get(2).replace("\\", "\\\\")
                        .replace("%", "\\%").replace("_", "\\_") + "%");
            }
            // The list binds rows by _id, so list rows always carry it.
            if (projection != null && !Arrays.asList(projection).contains("_id")) {
                projection = plus(projection, "_id");
            }
            for (String[] s : SORTS) {
                if (s[0].equals(sortOrder)) {
                    sort = s;
                    orderBy = s[1];
                }
            }
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        if (selection != null) {
            Object[] rewritten = rewriteRegexp(db, table, selection, args);
            selection = (String) rewritten[0];
            args = (String[]) rewritten[1];
        }
        Cursor cursor = db.query(table, projection, selection, args, null, null, orderBy);
        if (sort != null && uri.getBooleanQueryParameter("getHeaders", false)) {
            cursor.setExtras(sections(db, table, sort, selection, args));
        }
        cursor.setNotificationUri(getContext().getContentResolver(), base(uri));
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        if (code != TASKS && code != ACCOUNTS && code != FOLDERS) {
            throw new UnsupportedOperationException("Insert not supported on " + uri);
        }
        values = new ContentValues(values);
        values.remove(PROFILE_EXTRA);
        if (code == TASKS) {
            if (!values.containsKey("creation_date")) {
                values.put("creation_date", System.currentTimeMillis());
            }
            stampCompleted(values);
        }
        long id = helper.getWritableDatabase().insertOrThrow(TABLES[code], null, values);
        notifyChanged(code);
        return ContentUris.withAppendedId(base(uri), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = 0;
        if (code == PROPERTIES) {
            for (String key : values.keySet()) {
                ContentValues row = new ContentValues();
                row.put("key", key);
                row.put("value", values.getAsString(key));
                db.insertWithOnConflict("properties", null, row, SQLiteDatabase.CONFLICT_REPLACE);
                count++;
            }
        } else if (code == TASKS || code == TASK_ID || code == ACCOUNTS || code == ACCOUNT_ID || code == FOLDERS) {
            values = new ContentValues(values);
            values.remove(PROFILE_EXTRA);
            if (code == TASKS || code == TASK_ID) {
                stampCompleted(values);
            }
            if (code == TASK_ID || code == ACCOUNT_ID) {
                selection = and(selection, "_id=?");
                selectionArgs = plus(selectionArgs, uri.getLastPathSegment());
            }
            Object[] rewritten = selection == null ? new Object[] {null, selectionArgs}
                    : rewriteRegexp(db, TABLES[code], selection, selectionArgs);
            count = db.update(TABLES[code], values, (String) rewritten[0], (String[]) rewritten[1]);
        } else {
            throw new UnsupportedOperationException("Update not supported on " + uri);
        }
        if (count > 0) {
            notifyChanged(code);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        if (code != TASKS && code != TASK_ID && code != ACCOUNTS && code != ACCOUNT_ID && code != FOLDERS) {
            throw new UnsupportedOperationException("Delete not supported on " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (code == TASK_ID || code == ACCOUNT_ID) {
            selection = and(selection, "_id=?");
            selectionArgs = plus(selectionArgs, uri.getLastPathSegment());
        }
        Object[] rewritten = selection == null ? new Object[] {null, selectionArgs}
                : rewriteRegexp(db, TABLES[code], selection, selectionArgs);
        int count = db.delete(TABLES[code], (String) rewritten[0], (String[]) rewritten[1]);
        if (count > 0) {
            notifyChanged(code);
        }
        return count;
    }

    /** A task marked complete gets its completion time; one marked not complete loses it. */
    private static void stampCompleted(ContentValues values) {
        Boolean complete = values.getAsBoolean("complete");
        if (complete != null && !values.containsKey("completed_date")) {
            values.put("completed_date", complete ? System.currentTimeMillis() : 0L);
        }
    }

    /**
     * Android's SQLite has no REGEXP function, so each {@code column REGEXP ?} is answered here:
     * it becomes {@code _id IN (...)} over the rows whose column the pattern finds a match in.
     */
    private static Object[] rewriteRegexp(SQLiteDatabase db, String table, String selection, String[] args) {
        Matcher m = REGEXP.matcher(selection);
        while (m.find()) {
            int argIndex = 0;
            for (int i = 0; i < m.start(); i++) {
                if (selection.charAt(i) == '?') {
                    argIndex++;
                }
            }
            Pattern pattern = Pattern.compile(args[argIndex]);
            List<String> ids = new ArrayList<>();
            try (Cursor c = db.query(table, new String[] {"_id", m.group(1)}, null, null, null, null, null)) {
                while (c.moveToNext()) {
                    if (!c.isNull(1) && pattern.matcher(c.getString(1)).find()) {
                        ids.add(c.getString(0));
                    }
                }
            }
            StringBuilder in = new StringBuilder("_id IN (");
            for (int i = 0; i < ids.size(); i++) {
                in.append(i == 0 ? "?" : ",?");
            }
            selection = selection.substring(0, m.start()) + in.append(')') + selection.substring(m.end());
            List<String> newArgs = new ArrayList<>(Arrays.asList(args).subList(0, argIndex));
            newArgs.addAll(ids);
            newArgs.addAll(Arrays.asList(args).subList(argIndex + 1, args.length));
            args = newArgs.toArray(new String[0]);
            m = REGEXP.matcher(selection);
        }
        return new Object[] {selection, args};
    }

    /** Section titles and row counts of the list rows, in the order of the given sort. */
    private static Bundle sections(SQLiteDatabase db, String table, String[] sort, String selection, String[] args) {
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<Integer> counts = new ArrayList<>();
        Calendar local = Calendar.getInstance();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DATE));
        long today = utc.getTimeInMillis();
        try (Cursor c = db.query(table, new String[] {sort[2]}, selection, args, null, null, sort[1])) {
            while (c.moveToNext()) {
                String title;
                if (sort[0].equals("due_date")) {
                    long due = c.getLong(0);
                    title = due <= 0 ? "No due date" : due < today ? "Overdue" : due == today ? "Today"
                            : due == today + DateUtils.DAY_IN_MILLIS ? "Tomorrow" : "Upcoming";
                } else if (sort[0].equals("priority")) {
                    title = c.getInt(0) >= 2 ? "High priority" : c.getInt(0) <= 0 ? "Low priority" : "Normal priority";
                } else if (sort[0].equals("title")) {
                    title = c.getString(0);
                } else {
                    title = DateFormat.getDateInstance().format(new Date(c.getLong(0)));
                }
                int last = titles.size() - 1;
                if (last >= 0 && titles.get(last).equals(title)) {
                    counts.set(last, counts.get(last) + 1);
                } else {
                    titles.add(title);
                    counts.add(1);
                }
            }
        }
        Bundle extras = new Bundle();
        extras.putStringArrayList("sect_titles", titles);
        extras.putIntegerArrayList("sect_counts", counts);
        return extras;
    }

    /** Tells the observers of every URI whose rows come from the changed table. */
    private void notifyChanged(int code) {
        List<Uri> uris = new ArrayList<>();
        if (TABLES[code].equals("tasks")) {
            uris.addAll(Arrays.asList(TasksContract.CONTENT_URI, TaskItemsContract.CONTENT_URI,
                    TagsContract.CONTENT_URI, ListItemContent.CONTENT_URI));
        } else if (code == PROPERTIES) {
            uris.add(AccountsContract.CONTENT_URI);
        } else {
            uris.add(code == FOLDERS ? Accounts.CONTENT_URI : AccountContract.Accounts.CONTENT_URI);
        }
        for (Uri uri : uris.toArray(new Uri[0])) {
            uris.add(UnifiedUris.toUnifiedUri(uri));
        }
        uris.add(QueryContent.CONTENT_URI);
        for (Uri uri : uris) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    /** The URI of the table that a URI reads: its authority and first path segment. */
    private static Uri base(Uri uri) {
        return new Uri.Builder().scheme(uri.getScheme()).authority(uri.getAuthority())
                .appendPath(uri.getPathSegments().get(0)).build();
    }

    private static String and(String selection, String clause) {
        return selection == null || selection.isEmpty() ? clause : "(" + selection + ") AND " + clause;
    }

    private static String[] plus(String[] array, String value) {
        String[] result = array == null ? new String[1] : Arrays.copyOf(array, array.length + 1);
        result[result.length - 1] = value;
        return result;
    }

    /** The one database of the stand-in, seeded with two local accounts and their tasks folders. */
    private static final class Database extends SQLiteOpenHelper {
        Database(Context context) {
            super(context, "infrastructure.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String sql : SCHEMA) {
                db.execSQL(sql);
            }
            // Full capabilities: tasks (8), recurrence, rich text and tags; the second account
            // keeps plain tasks only, so a move to it drops what it can't keep.
            Object[][] accounts = {{1L, 0x30800000028L, "Device", "com.garrobex.local", 0L, 0xFF1E88E5L},
                    {2L, 0x28L, "Basic list", "com.garrobex.local", 0L, 0xFFF4511EL}};
            for (Object[] account : accounts) {
                db.execSQL("INSERT INTO accounts (_id, capabilities, display_name, type, profile_id, color)"
                        + " VALUES (?, ?, ?, ?, ?, ?)", account);
                db.execSQL("INSERT INTO folders (account_id, type, parent_entity_uri) VALUES (?, ?, ?)",
                        new Object[] {account[0], 43, AccountContract.Accounts.CONTENT_URI + "/" + account[0]});
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
