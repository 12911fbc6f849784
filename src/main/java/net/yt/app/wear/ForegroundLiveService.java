/*
 * Runs the app as a foreground service that shows one ongoing notification. Callers go through
 * launch, which puts title, info and channel name into Intent extras and calls
 * startForegroundService. onStartCommand then either stops the service on the shutdown action, or
 * stores title and info in static fields and posts the notification through notify. The static
 * fields keep the last shown text, so a system restart with a null intent can post it again.
 * notify creates the channel and calls startForeground only on Android O and later.
 */
package net.yt.app.wear;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class ForegroundLiveService extends Service {
    /**
     * Intent action that makes onStartCommand remove the notification and stop the service instead
     * of posting it.
     */
    public final static String ACTION_SHUTDOWN = "shutdown";
    /**
     * A fixed id, so each notify call replaces the one notification rather than adding another.
     */
    private final static int NOTIFICATION_ID = 100;
    private final static String NOTIFICATION_CHANNEL_ID = "flutter_notifications_listener_channel_high";
    private final static String INTENT_TITLE = "TITLE";
    private final static String INTENT_INFO = "INFO";
    private final static String INTENT_NAME = "name";
    /**
     * Static, so the values outlive an instance; these defaults are shown only if the system
     * restarts the service before any launch call has supplied text.
     */
    private static String mLastTitle = "prirazo sports";
    private static String mLastInfo = "keep app connected device";
    private static final String TAG = "ytzn";

    public ForegroundLiveService() {
    }

    /**
     * Uses "Device Connect" as the channel name, the same name notify gets on a sticky restart.
     */
    public static void launch(Context context, String title, String info) {
        launch(context, title, info, "Device Connect");
    }

    /**
     * startForegroundService obliges the service to call startForeground soon after, which notify
     * does on every non-shutdown start; any exception is only logged, so callers get no failure
     * signal.
     */
    public static void launch(Context context, String title, String info, String name) {
        try {
            Intent intent = new Intent(context, ForegroundLiveService.class);
            intent.putExtra(INTENT_TITLE, title);
            intent.putExtra(INTENT_INFO, info);
            intent.putExtra(INTENT_NAME, name);

            context.startForegroundService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "启动前台服务失败。" + e);
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("prirazo_sports", "ForegroundLiveService onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system recreates this sticky service; the notification is
        // then posted again with the last title and info.
        if (intent == null) {
            Log.e(TAG, "ForegroundLiveService onStartCommand intent is null");
            notify(mLastTitle, mLastInfo, "Device Connect");
        } else {
            String action = intent.getAction();
            // Any action other than the shutdown one, or none at all, falls through to posting the
            // notification.
            if (action != null && ACTION_SHUTDOWN.equals(action)) {
                // Passing true removes the notification before the service stops itself.
                stopForeground(true);
                stopSelf();
            } else {
                // getStringExtra returns null for a missing extra, and that null is stored and
                // shown.
                mLastTitle = intent.getStringExtra(INTENT_TITLE);
                mLastInfo = intent.getStringExtra(INTENT_INFO);

                notify(mLastTitle, mLastInfo, intent.getStringExtra(INTENT_NAME));
            }
        }
        return START_STICKY;
    }

    public void notify(String title, String text, String name) {
        // Below Android O nothing is posted and startForeground is never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Intent launchIntent = new Intent(this, MainActivity.class);
            launchIntent.setAction("android.intent.action.MAIN");
            launchIntent.addCategory("android.intent.category.LAUNCHER");
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // The request code lies between 10 and 19: Math.random() of 0.37 gives 13.7, which the
            // int cast truncates to 13.
            PendingIntent contentIntent = PendingIntent.getActivity(this, (int) (Math.random() * 10 + 10),
                    launchIntent, PendingIntent.FLAG_IMMUTABLE);

            // make sure the channel is created
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name,
                    NotificationManager.IMPORTANCE_NONE);
            // Creating a channel whose id already exists does not change its importance, though
            // the passed name can update the label users see.
            chan.enableLights(false);
            chan.enableVibration(false);
            chan.setShowBadge(false);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            // Reusing NOTIFICATION_ID means a later call updates the shown text in place; setWhen
            // stamps each update with the current time.
            startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                    .setOngoing(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(contentIntent)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setWhen(System.currentTimeMillis())
                    .build());
        }
    }
}
