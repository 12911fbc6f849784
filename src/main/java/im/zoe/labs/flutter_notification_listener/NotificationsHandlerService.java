package im.zoe.labs.flutter_notification_listener;

import android.service.notification.NotificationListenerService;

import net.yt.app.wear.music.NotificationHelper;

/**
 * The app's notification listener. While Android keeps it connected, the app may read the active
 * media sessions, so the music calls are enabled.
 */
public class NotificationsHandlerService extends NotificationListenerService {

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        NotificationHelper.get().setListenEnabled(true);
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        NotificationHelper.get().setListenEnabled(false);
    }
}
