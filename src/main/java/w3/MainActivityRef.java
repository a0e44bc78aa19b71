package w3;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The running main list activity, as broadcasts reach it: the activity registers itself when it is
 * created, and one that is finishing, destroyed or collected no longer runs. It keeps the folders
 * the activity may show; when they change, its lists reload through the infrastructure-wide change
 * URI that their cursors observe.
 */
public final class MainActivityRef {

    private static final Uri CONTENT_CHANGED_URI = Uri.parse("content://com.garrobex.infrastructure.NOTIFY_CONTENT_CHANGED");

    private static MainActivityRef instance;

    private final WeakReference<Activity> activity;
    private List<Long> folders;

    private MainActivityRef(final Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public static synchronized void register(final Activity activity) {
        instance = new MainActivityRef(activity);
    }

    public static synchronized MainActivityRef getInstance() {
        final Activity running = instance == null ? null : instance.activity.get();
        return running == null || running.isFinishing() || running.isDestroyed() ? null : instance;
    }

    public Context getContext() {
        return activity.get();
    }

    public static synchronized void updateFolders(final List<Long> folders) {
        final MainActivityRef running = getInstance();
        if (running != null && !folders.equals(running.folders)) {
            running.folders = folders;
            running.getContext().getContentResolver().notifyChange(CONTENT_CHANGED_URI, null);
        }
    }
}
