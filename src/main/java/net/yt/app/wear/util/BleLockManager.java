/*
 * Rings a looping alarm sound from the app assets at maximum alarm volume, with repeating
 * vibration. It also stops both and restores the alarm volume that was in place before. ring(true)
 * starts and ring(false) stops. The single instance keeps the player, vibrator, asset descriptor
 * and saved volume between those calls, so the stop must go through the same instance that started
 * the alarm.
 */
package net.yt.app.wear.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import java.io.IOException;

import net.yt.app.wear.DemoApplication;

public class BleLockManager {
    private final String TAG = "ytzn";

    private static BleLockManager sInstance;

    /**
     * Vibrator patterns alternate off and on times in ms. This one waits 100, vibrates 400, pauses
     * 100 and vibrates 400. With repeat index 1 it then loops from the first 400.
     */
    private static final long[]  VIBRATE_PATTERN = {100, 400, 100, 400};

    private MediaPlayer mMediaPlayer = null;
    private Vibrator mVibrator = null;
    private AssetFileDescriptor mRingtoneDescriptor = null;
    /**
     * -1 means there is no saved volume to restore. Any value of 0 or more is the alarm volume
     * from before ringing started.
     */
    private int lastVolume = -1;

    private BleLockManager(){
       
    }

    public static BleLockManager get() {
        if (sInstance == null) {
            synchronized (BleLockManager.class) {
                if (sInstance == null)
                    sInstance = new BleLockManager();
            }
        }
        return sInstance;
    }

    public void ring(boolean isRing) {
        if (isRing) {
            applyRingAndVib();
        } else {
            stopRingAndVib();
        }
    }

    private void applyRingAndVib() {
        // Stopping first restores the saved volume before it is read again. Without this, a second
        // ring(true) would save the raised maximum as the earlier level and the user's volume
        // would be lost.
        stopRingAndVib();
        mMediaPlayer = new MediaPlayer();
        try {
            try {
                mRingtoneDescriptor = DemoApplication.Companion.getApp().getAssets().openFd("music/Alarm_Beep_03.ogg");
            } catch (IOException e) {
                e.printStackTrace();
            }

            mMediaPlayer.setDataSource(mRingtoneDescriptor.getFileDescriptor(),
                    mRingtoneDescriptor.getStartOffset(), mRingtoneDescriptor.getLength());

            mMediaPlayer.setLooping(true);

            // 音量设置
            AudioManager audioManager = (AudioManager) DemoApplication.Companion.getApp().getSystemService(Context.AUDIO_SERVICE);
            // The current level is saved before it is forced to the stream maximum, so
            // stopRingAndVib can put it back.
            lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);

            // The stream type is set before prepare(), because the player picks its output stream
            // when it is prepared.
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // A playback error tears everything down, including the vibration, and
                    // restores the volume, just as ring(false) would.
                    stopRingAndVib();
                    return false;
                }
            });
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IllegalStateException e) {
            Log.e(TAG, "Media Player IllegalStateException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "Media Player IOException");
            e.printStackTrace();
        }
        // 震动播放
        mVibrator = (Vibrator) DemoApplication.Companion.getApp().getSystemService(Context.VIBRATOR_SERVICE);
        mVibrator.vibrate(VIBRATE_PATTERN, 1);
    }

    private void stopRingAndVib(){
        // 音量设置
        if (lastVolume >= 0) {
            AudioManager audioManager = (AudioManager) DemoApplication.Companion.getApp().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, lastVolume, 0);
            Log.e(TAG, "restore volume: " + lastVolume);
            // Clearing the saved value means a later stop does not apply the old level again.
            lastVolume = -1;
        }
        // 音乐播放
        if (null != mMediaPlayer) {
            // A player whose prepare failed, or that is in its error state, throws on stop.
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // Releasing frees the native player. It runs whether or not stop() threw, so a failed
            // player is still let go.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // 震动播放
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
        try {
            if (null != mRingtoneDescriptor) {
                // The descriptor is closed only after the player that read from it is released,
                // and it is nulled so a repeat stop skips it.
                mRingtoneDescriptor.close();
                mRingtoneDescriptor = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
