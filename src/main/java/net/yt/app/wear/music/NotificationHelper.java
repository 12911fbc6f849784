/*
 * Holds two process-wide volatile flags, service running and listening enabled, behind a lazily
 * created single instance. Whatever one thread sets through the setters is visible to any thread
 * that reads the getters. The class stores only these flags and starts or stops nothing itself.
 */
package net.yt.app.wear.music;

public class NotificationHelper {

    private static final String TAG = NotificationHelper.class.getSimpleName();

    private static NotificationHelper sInstance;

    private volatile boolean mServiceRunning = false;
    private volatile boolean mListenEnabled = false;

    private NotificationHelper() {

    }

    public static NotificationHelper get() {
        // The second null check inside the lock stops two racing first callers from each building
        // an instance.
        if (sInstance == null) {
            synchronized (NotificationHelper.class) {
                if (sInstance == null)
                    sInstance = new NotificationHelper();
            }
        }
        return sInstance;
    }

    public void setServiceRunning(boolean isRun){
        mServiceRunning = isRun;
    }

    public boolean getServiceRunning(){
        return mServiceRunning;
    }


    public void setListenEnabled(boolean enabled) {
        mListenEnabled = enabled;
    }

    public boolean getListenEnabled() {
        return mListenEnabled;
    }
}
