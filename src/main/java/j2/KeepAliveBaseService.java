package j2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.garrobex.common.R;

/**
 * A started service that keeps this app's process, and so its content provider, alive: it runs in
 * the foreground under a persistent notification on the common channel, whose tap opens the app,
 * and is restarted if the system stops it.
 */
public class KeepAliveBaseService extends Service {

    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        final String channelId = getString(R.string.common_channel_id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    getString(R.string.common_channel_name), NotificationManager.IMPORTANCE_MIN));
        }
        final Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        final Notification notification = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(getString(R.string.common_persistent_notification_title))
                .setContentText(getString(R.string.common_persistent_notification_text))
                .setSmallIcon(getApplicationInfo().icon)
                .setContentIntent(launch == null ? null : PendingIntent.getActivity(this, 0, launch, PendingIntentFlags.get(0)))
                .setOngoing(true)
                .build();
        startForeground(NOTIFICATION_ID, notification);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
