/*
 * Tracks the media session that the watch app controls and mirrors its track, playback state and
 * volume to one listener. A process-wide instance is set up by init. Then register resets the
 * state, listens for volume and headset broadcasts and hooks active-session changes through a
 * notification listener component; unregister undoes this. Session lists flow through
 * updateMediaController, which attaches a callback to every controller and picks one as current,
 * and each callback reaches back into the singleton through checkIfNeedSwitchController,
 * updateMetaData and updatePlayState. Results land in shared bean objects that are handed to the
 * listener through posts on the main-looper handler. Control calls return 0 on success, 2 while
 * notification listening is off and 4 when no controller or volume bean exists.
 */
package net.yt.app.wear.music;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MusicManager {

    private static final String TAG = "MusicManager";

    private static final int MESSAGE_POSITION = 101;

    /**
     * Sole instance, created on the first call to get; the nested callback and receiver classes
     * reach the manager through get rather than holding a reference.
     */
    private static MusicManager sInstance;
    /**
     * Volume snapshot; kept across register calls, but unregister nulls it, after which volumeUp
     * and volumeDown return 4 until getMusicVolume or register rebuilds it.
     */
    private MusicVolumeBean mMusicVolumeBean;
    /**
     * Playback state object changed in place and passed as-is to the listener; register replaces
     * it and unregister nulls it.
     */
    private MusicStateBean mMusicStateBean;
    private MusicInfoBean mMusicInfoBean;

    /**
     * Controller that pause, play, next and previous send key events to; chosen by
     * updateMediaController and moved by the switch checks and updatePlayState.
     */
    private MediaController mCurrentMediaController;
    /**
     * Every controller currently carrying a callback, paired with that callback so
     * clearAllCotroller can unregister it; null before register and after unregister.
     */
    private List<ControllerAndCallBack> mControllerAndCaback;

    private AudioManager mAudioManager;
    private Context mContext;

    // 当前的音乐信息改变通知者
    private IMusicListen mMusicListen;

    /**
     * Main-looper handler: listener notifications are posted here, delayed volume refreshes run
     * here and session-change events are delivered on it.
     */
    private Handler mHandler;
    private MediaSessionManager.OnActiveSessionsChangedListener mTopTransportSessionListener;
    private VolumeChangeBroadcastReceiver mVolumeChangeBroadcastReceiver;
    private MediaSessionManager mMediaSessionManager;
    /**
     * Component handed to the session manager; only the first one passed to
     * registerRemoteController is kept until unregister clears it.
     */
    private ComponentName mNotificationListenerComponent;

    /**
     * Time of the last volume change made through volumeUp or volumeDown; static so the receiver
     * can read it and skip volume broadcasts within 80 ms of it.
     */
    private static long handVolumeChangedMils;

    /**
     * Double-checked lazy creation; the class lock is only taken while no instance exists yet.
     */
    public static MusicManager get() {
        if (sInstance == null) {
            synchronized (MusicManager.class) {
                if (sInstance == null) {
                    sInstance = new MusicManager();
                }
            }
        }
        return sInstance;
    }

    private MusicManager() {

    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // A null context is rejected outright; any later call is logged and ignored because
        // mContext is already set, so the first context wins.
        if (context == null) {
            throw new IllegalArgumentException();
        }

        if (mContext != null) {
            log(TAG, "MusicManager已经初始化过");
            return;
        }
        mContext = context;

        // Audio service used for every stream volume read and adjustment below.
        if (mAudioManager == null) {
            // 获取音乐管理器
            mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }

        if (mHandler == null) {
            // Bound to the main looper so posted notifications reach the listener on the UI thread
            // whichever thread triggered them.
            mHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * 初始化音乐信息
     *
     * @return int 返回状态码，非0表示启动失败
     */
    public int register() {
        // 初始化信息
        mMusicInfoBean = new MusicInfoBean();
        // Info and state are rebuilt on every register, so state starts at INIT and
        // updateControllerIfNeed below always goes on to registerRemoteController.
        mMusicInfoBean.title = "";
        mMusicInfoBean.artist = "";

        mMusicStateBean = new MusicStateBean();
        mMusicStateBean.state = MusicState.INIT;
        mMusicStateBean.currTime = 0;
        mMusicStateBean.totalTime = 0;

        // The volume bean survives repeated register calls; only the max is set here, and the
        // current level comes from the forced update at the end.
        if (mMusicVolumeBean == null) {
            mMusicVolumeBean = new MusicVolumeBean();
            mMusicVolumeBean.maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }

        if (mVolumeChangeBroadcastReceiver == null) {
            mVolumeChangeBroadcastReceiver = new VolumeChangeBroadcastReceiver();
            // Volume changes, headset plug, becoming-noisy and Bluetooth headset connection
            // changes all go to one receiver, which sorts them by action.
            IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
            filter.addAction("android.intent.action.HEADSET_PLUG");
            filter.addAction("android.media.AUDIO_BECOMING_NOISY");
            filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
            mContext.getApplicationContext().registerReceiver(mVolumeChangeBroadcastReceiver, filter);
        }


        // Callbacks left by an earlier register are unregistered before their list is replaced.
        clearAllCotroller();
        // A fresh list is needed because unregister leaves the field null and
        // updateMediaController adds to it.
        mControllerAndCaback = new ArrayList<>();

        // registerRemoteController returns early while notification listening is off, so no
        // session tracking is set up in that case.
        updateControllerIfNeed(new ComponentName(mContext, "im.zoe.labs.flutter_notification_listener.NotificationsHandlerService"));

        // Forced so the listener hears the current level even when it equals the stored value.
        updateMusicVolume(true);

        // 0 when notification listening is on, otherwise 2; the setup above runs either way.
        return NotificationHelper.get().getListenEnabled() ? 0 : 2;
    }

    /**
     * 反初始化，释放资源
     */
    public void unregister() {
        // The receiver is nulled after removal so a later register registers it again.
        if (mVolumeChangeBroadcastReceiver != null) {
            mContext.getApplicationContext().unregisterReceiver(mVolumeChangeBroadcastReceiver);
            mVolumeChangeBroadcastReceiver = null;
        }

        if (mHandler != null) {
            // Drops pending listener posts and delayed volume refreshes, which would otherwise run
            // against the beans nulled below.
            mHandler.removeCallbacksAndMessages(null);
        }
        mCurrentMediaController = null;
        // Must run before the list is nulled, since clearAllCotroller skips a null list and the
        // callbacks would stay registered.
        clearAllCotroller();
        mControllerAndCaback = null;
        if (mMediaSessionManager != null && mTopTransportSessionListener != null) {
            mMediaSessionManager.removeOnActiveSessionsChangedListener(mTopTransportSessionListener);
        }
        mMediaSessionManager = null;
        mTopTransportSessionListener = null;

        mMusicInfoBean = null;
        mMusicStateBean = null;
        mMusicVolumeBean = null;
        // Clearing the component lets the next registerRemoteController adopt a new one.
        mNotificationListenerComponent = null;
    }

    /**
     * 更新当前的音乐播放信息，仅在播放中时更新
     */
    public void updatePlayInfo() {
        // Only while the state is PLAY does it re-read the current controller's playback state so
        // currTime advances; it reads mMusicStateBean, which register creates.
        if (mCurrentMediaController != null && mMusicStateBean.state == MusicState.PLAY) {
            updatePlayState(mCurrentMediaController.getPlaybackState(), mCurrentMediaController);
        }

    }

    /**
     * 注册音乐信息监听器
     *
     * @param musicListen 监听器
     */
    public void registerListen(IMusicListen musicListen) {
        // Only one listener is held; a new one replaces the old.
        mMusicListen = musicListen;
        log(TAG, "registerListen.");

    }

    /**
     * 注销音乐信息监听器
     */
    public void unregistListen() {
        mMusicListen = null;

    }

    /**
     * 音乐暂停
     */
    public int pause() {
        // Returns the sendMusicKeyEvent status: 0 when sent, 2 with listening off, 4 with no
        // current controller.
        return sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_PAUSE);
    }

    /**
     * 音乐播放
     */
    public int play() {
        return sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY);
    }

    public int switchPlayAndPause() {
        // Lets the player choose whether to start or pause, unlike play and pause, which each
        // request one.
        return sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }

    /**
     * 音乐上一曲
     */
    public int previous() {
        return sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    /**
     * 音乐下一曲
     */
    public int next() {
        return sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    public HashMap<String, Integer> volumeDown(int value) {
        // On status 2 or 4 the map holds only the state key, so callers must check state before
        // reading value.
        int status = isMusicInValid();
        HashMap<String, Integer> data = new HashMap<>();
        if (status != 0) {
            data.put("state", status);
            return data;
        }

        int original = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int current = original;
        // At zero no steps are sent and the timestamp is left alone, so the current level is
        // reported unchanged.
        if (current > 0) {
            // Stamped before adjusting so the volume broadcasts these steps trigger fall inside
            // the receiver's 80 ms skip window.
            handVolumeChangedMils = System.currentTimeMillis();
            // One ADJUST_LOWER per requested step, each showing the system volume UI; a value of 0
            // or less sends none.
            for (int i = 0; i < value; i++) {
                log(TAG, "adjustStreamVolume ADJUST_LOWER:");
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
            }
            // Re-read because the stream stops at zero, so fewer than value steps may take effect.
            current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        data.put("state", 0);
        log(TAG, "after volume : " + value + "current:" + current + "," + mMusicVolumeBean.maxVolume + "," + original);
        // The bean keeps the raw stream level; only the returned value is scaled.
        mMusicVolumeBean.currVolume = current;

        // 最大音量为10的倍数且大于100时，按十分之一四舍五入换算
        if ((mMusicVolumeBean.maxVolume % 10 == 0) && (mMusicVolumeBean.maxVolume > 100)) {
            int tmp = current % 10;
            int v = current / 10;
            if (tmp > 5) {
                v = v + 1;
            }
            current = v;
        }
        data.put("value", current);
        return data;
    }

    public HashMap<String, Integer> volumeUp(int value) {
        // Same status handling as volumeDown: a failure returns only the state key.
        int status = isMusicInValid();
        HashMap<String, Integer> data = new HashMap<>();
        if (status != 0) {
            data.put("state", status);
            return data;
        }

        log(TAG, "thread name:" + Thread.currentThread().getName());

        int original = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int current = original;
        // At or above the max nothing is adjusted and the timestamp stays, so the level comes back
        // unchanged.
        if (mMusicVolumeBean.maxVolume > current) {
            handVolumeChangedMils = System.currentTimeMillis();
            for (int i = 0; i < value; i++) {
                log(TAG, "adjustStreamVolume ADJUST_RAISE");
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
            }
            // Re-read since the stream stops at its max, so fewer than value steps may take
            // effect.
            current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }


        data.put("state", 0);
        mMusicVolumeBean.currVolume = current;
        log(TAG, "after volume up: " + value + ",current:" + current + "," + mMusicVolumeBean.maxVolume + "," + original);
        // 最大音量为10的倍数且大于100时，按十分之一四舍五入换算
        if ((mMusicVolumeBean.maxVolume % 10 == 0) && (mMusicVolumeBean.maxVolume > 100)) {
            int tmp = current % 10;
            int v = current / 10;
            if (tmp > 5) {
                v = v + 1;
            }
            current = v;
        }
        data.put("value", current);
        return data;
    }

    /**
     * 获取音乐信息
     */
    public MusicInfoBean getMusicInfo() {
        // Null before register and after unregister; the title may be null when a session's
        // metadata lacks one.
        return mMusicInfoBean;
    }

    /**
     * 获取音乐状态
     */
    public MusicStateBean getMusicState() {
        // The same instance the listener receives, updated in place by later changes.
        return mMusicStateBean;
    }

    /**
     * 获取音量信息
     */
    public MusicVolumeBean getMusicVolume() {
        // 音量信息为空时重新获取
        if (mMusicVolumeBean == null) {
            // Rebuilt after unregister so volume can still be read; unlike register, this path
            // fills the current level as well.
            mMusicVolumeBean = new MusicVolumeBean();
            mMusicVolumeBean.currVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mMusicVolumeBean.maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        return mMusicVolumeBean;
    }

    /**
     * 判断音乐是否有效，是否可以进行控制
     *
     * @return int 状态码
     */
    private int isMusicInValid() {
        // Listening is checked first, so 2 wins over 4 when both conditions fail.
        if (!NotificationHelper.get().getListenEnabled()) {
            return 2;
        } else if (mMusicVolumeBean == null) {
            return 4;
        }
        return 0;
    }

    /**
     * 判断是否有效，是否可以进行控制
     *
     * @return int 状态码
     */
    private int isInValid() {
        // Same order as isMusicInValid, but requires a current controller instead of the volume
        // bean.
        if (!NotificationHelper.get().getListenEnabled()) {
            return 2;
        } else if (mCurrentMediaController == null) {
            log(TAG, "mCurrentMediaController is null.");
            return 4;
        }
        return 0;
    }

    /**
     * 发送音乐按键
     *
     * @param keyCode 按键值
     * @return int 状态码
     */
    private final int sendMusicKeyEvent(int keyCode) {
        int status = isInValid();
        if (status != 0) {
            return status;
        }
        log(TAG, "sendMusicKeyEvent " + keyCode + ", c = " + this.mCurrentMediaController + ", packName:" + (mCurrentMediaController == null ? null : mCurrentMediaController.getPackageName()));
        // 依次发送按下和抬起事件
        KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        // Down is dispatched before up so the session sees one complete press; both go to the same
        // controller.
        mCurrentMediaController.dispatchMediaButtonEvent(keyEventDown);
        KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
        mCurrentMediaController.dispatchMediaButtonEvent(keyEventUp);
        // 0 means the events were dispatched, not that the session acted on them.
        return 0;
    }

    private void clearAllCotroller() {
        // Each callback is unregistered from the controller it was registered on; the list is then
        // emptied but kept, so it can be refilled.
        if (mControllerAndCaback == null) {
            return;
        }
        for (ControllerAndCallBack controllerAndCaback : mControllerAndCaback) {
            controllerAndCaback.getController().unregisterCallback(controllerAndCaback.getMediaCallBack());
        }
        if (mControllerAndCaback != null) {
            mControllerAndCaback.clear();
        }

    }

    private void updateMusicVolumeDelay(final boolean isForce) {
        // Always refreshes unforced 500 ms later, so the listener hears only a real change; the
        // isForce argument is not passed on.
        mHandler.postDelayed(() -> updateMusicVolume(false), 500);
    }

    private void updateMusicVolume(boolean isForce) {
        log(TAG, "updateMusicVolume.");
        // Does nothing before register or after unregister.
        if (mMusicVolumeBean == null) {
            return;
        }
        int currVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        log(TAG, "updateMusicVolume.: " + currVolume);
        // Unchanged levels are dropped unless forced, so repeated broadcasts do not re-notify the
        // listener.
        if (mMusicVolumeBean.currVolume == currVolume && !isForce) {
            return;
        }
        mMusicVolumeBean.currVolume = currVolume;

        // 通知音量改变
        if (mMusicListen != null) {
            mMusicListen.onMusicVolumeChange(mMusicVolumeBean);
        }
    }

    // 更新新的控制器信息
    public void updateControllerIfNeed(ComponentName componentName) {
        // 没有状态、状态未知或暂停的时候重新注册控制器
        if (mMusicStateBean == null || mMusicStateBean.state == MusicState.INIT || mMusicStateBean.state == MusicState.PAUSE) {
            // While the state is PLAY or STOP the current controller is kept and sessions are not
            // re-queried; a null state, as before any register, also re-registers.
            registerRemoteController(componentName);
        }
    }

    /**
     * Rebuilds the callback set for a session list and chooses the current controller. With
     * isFirst true, from the session-change listener, the passed list is only logged and then
     * replaced by a fresh getActiveSessions query; registerRemoteController passes false with its
     * own query. With listening off it posts INIT and returns, clearing callbacks only when the
     * list is empty. An empty list posts STOP and drops the current controller.
     */
    private void updateMediaController(List<MediaController> controllers, boolean isFirst) {
        if (isFirst) {
            log(TAG, "activeSessionsChanged controllers: " + (controllers == null ? 0 : controllers.size()));
            controllers = mMediaSessionManager.getActiveSessions(new ComponentName(mContext, "im.zoe.labs.flutter_notification_listener.NotificationsHandlerService"));
        }

        // len is used only for logging.
        int len = controllers == null ? 0 : controllers.size();

        // Reads mControllerAndCaback, so this needs the list that register creates.
        log(TAG, "onActiveSessionsChanged controllerSize=" + len + " controllerAndCaback.size=" + mControllerAndCaback.size());
        if (!NotificationHelper.get().getListenEnabled()) {
            log(TAG, "onActiveSessionsChanged fail listen is not running.");

            if (controllers == null || controllers.isEmpty()) {
                log(TAG, "mCurrentMediaController is null 1");

                mCurrentMediaController = null;
                // With a non-empty list, the old callbacks stay attached and the current
                // controller is kept while the state still becomes INIT.
                clearAllCotroller();
            }
            mHandler.post(() -> {
                mMusicStateBean.state = MusicState.INIT;
                if (mMusicListen != null) {
                    mMusicListen.onMusicStateChange(mMusicStateBean);
                }
            });
            return;
        }

        //会话有关变化，把会话的controller全部注册
        clearAllCotroller();


        // Selection order: a playing controller wins outright, else a paused one, else one in some
        // other state, else the first in the list.
        int pausedArtistSeen = 0;
        MediaController selectedController = null;
        // artistSeen becomes 1 once any controller so far had an artist and never returns to 0;
        // pausedArtistSeen records its value when a paused controller is first kept.
        int artistSeen = 0;
        MediaController pausedController = null;
        MediaController otherStateController = null;
        if (controllers != null && !controllers.isEmpty()) {
            //注册新的callback，并按播放状态挑选控制器
            for (MediaController controller : controllers) {
                // Every controller gets its own callback, including those without metadata, so any
                // of them can later take over through the switch checks.
                MediaControllerCallBack mediaControllerCallBack = new MediaControllerCallBack(controller);
                mControllerAndCaback.add(new ControllerAndCallBack(controller, mediaControllerCallBack));
                controller.registerCallback(mediaControllerCallBack);

                // Only controllers with metadata take part in the selection; others are registered
                // but can be chosen only by the first-in-list fallback.
                if (controller.getMetadata() != null) {
                    if (controller.getMetadata().getString(MediaMetadata.METADATA_KEY_ARTIST) != null) {
                        artistSeen = 1;
                    }
                    log(TAG, "meta: " + controller.getMetadata().getString(MediaMetadata.METADATA_KEY_TITLE));
                    if (controller.getPlaybackState() != null) {
                        log(TAG, "getPlaybackState: " + controller.getPlaybackState().getState());

                    }
                    if (selectedController == null) {
                        // The first playing controller is taken; later controllers are still
                        // registered but no longer considered, since selectedController is now
                        // set.
                        if (controller.getPlaybackState() != null && controller.getPlaybackState().getState() == PlaybackState.STATE_PLAYING) {
                            selectedController = controller;
                            continue;
                        } else if ((pausedController == null || (pausedArtistSeen == 0 && artistSeen != 0)) && (controller.getPlaybackState() != null && controller.getPlaybackState().getState() == PlaybackState.STATE_PAUSED)) {
                            // A paused controller is kept if none is held yet. It is replaced once
                            // by a later paused one when it was kept before any artist had been
                            // seen and one has been seen since. Example: A paused without artist,
                            // then B paused with artist: A is kept with pausedArtistSeen 0, B sees
                            // artistSeen 1 and replaces it, and pausedArtistSeen becomes 1, so no
                            // further swaps happen.
                            pausedController = controller;
                            if (pausedArtistSeen == 0) {
                                pausedArtistSeen = artistSeen;
                            }
                        } else if (pausedController == null && controller.getPlaybackState() != null) {
                            log(TAG, "none media controller: " + controller.getPlaybackState().getState());
                            // Any other state, buffering and stopped included, is remembered only
                            // while no paused controller is held, and each such controller
                            // overwrites the last, so the last one wins.
                            otherStateController = controller;
                        }
                    }
                }

            }

            if (selectedController == null) {
                if (pausedController != null) {
                    log(TAG, "init pause media");
                    selectedController = pausedController;
                } else if (otherStateController != null) {
                    log(TAG, "init none media");
                    selectedController = otherStateController;
                } else {
                    // Falls back to the first session even when it has neither metadata nor a
                    // playback state.
                    selectedController = controllers.get(0);
                    log(TAG, "init none meta");
                }
            }
            if (selectedController != null) {
                if (selectedController.getMetadata() != null) {
                    // updateMetaData also pulls in this controller's playback state, so it fills
                    // the info and adopts the controller as current.
                    updateMetaData(selectedController.getMetadata(), selectedController);
                } else if (selectedController.getPlaybackState() != null) {
                    log(TAG, "getMetadata is null");
                    //有playstate没有meta也会设置这个控制器
                    updatePlayState(selectedController.getPlaybackState(), selectedController);
                } else {
                    log(TAG, "getMetadata and state is null");
                    // STOP is announced only if some controller was current before; a first
                    // selection without metadata or state stays silent.
                    if (mCurrentMediaController != null) {
                        mHandler.post(() -> {
                            mMusicStateBean.state = MusicState.STOP;
                            if (mMusicListen != null) {
                                mMusicListen.onMusicStateChange(mMusicStateBean);
                            }
                        });
                    }

                    // Adopted without touching info or state, so key events now go to it.
                    mCurrentMediaController = selectedController;

                }
            } else {
                log(TAG, "mCurrentMediaController is null 2.1");

                mCurrentMediaController = null;
            }
        } else {
            // With no sessions, the listener hears STOP and key-event calls return 4 until a
            // session appears.
            mHandler.post(() -> {
                mMusicStateBean.state = MusicState.STOP;
                if (mMusicListen != null) {
                    mMusicListen.onMusicStateChange(mMusicStateBean);
                }
            });
            log(TAG, "mCurrentMediaController is null 2.2");
            mCurrentMediaController = null;
        }


    }

    //媒体信息变化，判断是否需要改变控制器，如果有播放就不在其他播放器改变控制器
    private boolean checkIfNeedSwitchController(MediaMetadata mediaMetadata, MediaController controller) {
        // Metadata from any controller is accepted unless a different current controller is
        // playing, and on acceptance the sender becomes current. Example: current paused and
        // another sends metadata, so it switches; current playing, so the metadata is ignored.
        if (mCurrentMediaController == null) {
            log(TAG, "swicth controller meta data 1");
            mCurrentMediaController = controller;
            return true;
        } else if (mCurrentMediaController == controller) {
            log(TAG, "swicth controller meta data 2");
            return true;
        }
        if (mCurrentMediaController.getPlaybackState() != null && (mCurrentMediaController.getPlaybackState().getState() == PlaybackState.STATE_PLAYING)) {
            return false;
        }

        log(TAG, "swicth controller meta data 3");
        mCurrentMediaController = controller;
        return true;
    }

    private boolean checkIfNeedSwitchController(PlaybackState playbackState, MediaController controller) {
        // Stricter than the metadata check: another controller takes over only by reporting
        // PLAYING while the current one is not playing, and any other state it reports is ignored.
        if (mCurrentMediaController == null) {
            log(TAG, "swicth controller PlaybackState 1");
            mCurrentMediaController = controller;
            return true;
        } else if (mCurrentMediaController == controller) {
            log(TAG, "swicth controller PlaybackState 2");
            return true;
        }

        if (playbackState.getState() == PlaybackState.STATE_PLAYING) {
            if (mCurrentMediaController.getPlaybackState() != null && (mCurrentMediaController.getPlaybackState().getState() == PlaybackState.STATE_PLAYING)) {
                return false;
            }
        } else {
            log(TAG, "swicth controller PlaybackState 222");
            return false;
        }

        log(TAG, "swicth controller PlaybackState 3");
        mCurrentMediaController = controller;
        return true;
    }

    /**
     * Callback registered on one controller; it forwards that controller's changes to the
     * singleton only when the switch check accepts them. Passing null as the controller makes the
     * update methods fall back to mCurrentMediaController, which the check has just pointed at
     * this controller or found already equal to it. The remaining overrides only log.
     */
    public static final class MediaControllerCallBack extends MediaController.Callback {

        /**
         * Controller this callback was registered on, used to tell the switch checks who sent the
         * change.
         */
        private MediaController controller;

        public MediaControllerCallBack(MediaController controller) {
            this.controller = controller;
        }

        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            log(TAG, "*********onPlaybackStateChanged *********");
            if (MusicManager.get().checkIfNeedSwitchController(state, controller)) {
                MusicManager.get().updatePlayState(state, null);
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            log(TAG, "*********onMetadataChanged *********");
            if (MusicManager.get().checkIfNeedSwitchController(metadata, controller)) {
                MusicManager.get().updateMetaData(metadata, null);
            }
        }

        @Override
        public void onSessionDestroyed() {
            log(TAG, "*********onSessionDestroyed *********");
        }

        @Override
        public void onSessionEvent(String event, Bundle extras) {
            log(TAG, "*********onSessionEvent *********" + event);
        }

        @Override
        public void onQueueChanged(List<MediaSession.QueueItem> queue) {
            log(TAG, "*********onQueueChanged *********" + queue);
        }

        @Override
        public void onQueueTitleChanged(CharSequence title) {
            log(TAG, "*********onQueueChanged *********" + title);
        }

        @Override
        public void onExtrasChanged(Bundle extras) {
            log(TAG, "*********onQueueChanged *********" + extras);
        }

        @Override
        public void onAudioInfoChanged(MediaController.PlaybackInfo info) {
            log(TAG, "*********onQueueChanged *********" + info.toString());
        }
    }

    /**
     * Copies title and artist into the info bean, refreshes playback state from the controller,
     * then posts the info change; a null controller means the current one. With listening off it
     * posts INIT and leaves the info untouched; null metadata is dropped.
     */
    private void updateMetaData(MediaMetadata mediaMetadata, MediaController controller) {
        if (!NotificationHelper.get().getListenEnabled()) {
            log(TAG, "updateMetaData fail listen is not running.");
            mHandler.post(() -> {
                        mMusicStateBean.state = MusicState.INIT;
                        if (mMusicListen != null) {
                            mMusicListen.onMusicStateChange(mMusicStateBean);
                        }
                    }
            );
            return;
        }

        if (controller == null) {
            controller = mCurrentMediaController;
        }

        if (mediaMetadata == null) {
            log(TAG, "updateMetaData fail metadata is null");
            return;
        }

        String title = mediaMetadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        String artist = mediaMetadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
        // The title is stored as given and may be null; a missing artist becomes an empty string.
        mMusicInfoBean.title = title;
        mMusicInfoBean.artist = artist == null ? "" : artist;

        log(TAG, "updateMetaData: " + title + "," + artist);

        if (controller != null) {
            // Called before the info post, so any state notification that updatePlayState posts
            // reaches the listener ahead of the info on the main-looper queue.
            updatePlayState(controller.getPlaybackState(), controller);
        }

        // The listener receives the bean itself, so it also sees later in-place changes.
        mHandler.post(() -> {
            log(TAG, "updateMetaData post " + mMusicListen);
            if (mMusicListen != null) {
                log(TAG, "updateMetaData post in listener ");
                mMusicListen.onMusicInfoChange(mMusicInfoBean);
            }

        });
    }

    /**
     * Maps a playback state onto the state bean, settles the current controller and posts a state
     * change. PLAYING and BUFFERING count as PLAY; every other state, stopped and error included,
     * counts as PAUSE. With listening off it posts INIT and returns, and a null playbackState is
     * ignored.
     */
    private void updatePlayState(PlaybackState playbackState, MediaController controller) {
        if (!NotificationHelper.get().getListenEnabled()) {
            log(TAG, "updateMetaData fail listen is not running.");
            mHandler.post(() -> {
                mMusicStateBean.state = MusicState.INIT;
                if (mMusicListen != null) {
                    mMusicListen.onMusicStateChange(mMusicStateBean);
                }
            });
            return;
        }

        if (controller == null) {
            controller = mCurrentMediaController;
        }

        if (playbackState == null) {
            log(TAG, "updatePlaystate fail playbackState is null");
            return;
        }
        log(TAG, "updatePlaystate1：" + playbackState.getState());
        if (playbackState.getState() == PlaybackState.STATE_PLAYING || playbackState.getState() == PlaybackState.STATE_BUFFERING) {
            mMusicStateBean.state = MusicState.PLAY;
        } else {
            mMusicStateBean.state = MusicState.PAUSE;
        }
        //如果当前控制器没有播放状态，从已注册的控制器中查找
        if (controller == null || controller.getPlaybackState() == null) {
            // With no usable controller, the registered ones are scanned in list order for the
            // first playing one, else the first paused one; currTime and totalTime come from
            // whichever is taken, and if neither exists the current controller and times stay as
            // they were.
            boolean isOverFlag = false;
            ControllerAndCallBack pausedControllerAndCallBack = null;
            for (ControllerAndCallBack controllerAndCallBack : mControllerAndCaback) {
                PlaybackState state = controllerAndCallBack.getController().getPlaybackState();
                if (state != null && state.getState() == PlaybackState.STATE_PLAYING) {
                    log(TAG, "mCurrentMediaController == 2");
                    mCurrentMediaController = controllerAndCallBack.getController();
                    // Position is the last one the session reported, in milliseconds.
                    mMusicStateBean.currTime = (controllerAndCallBack.mController.getPlaybackState().getPosition());
                    if (controllerAndCallBack.getController() != null && controllerAndCallBack.getController().getMetadata() != null) {
                        // Duration comes from metadata and is left unchanged when the controller
                        // has none; a missing duration key yields 0.
                        mMusicStateBean.totalTime = (controllerAndCallBack.getController().getMetadata().getLong(MediaMetadata.METADATA_KEY_DURATION));
                    }
                    isOverFlag = true;
                    break;
                }
                if (pausedControllerAndCallBack == null && state != null && state.getState() == PlaybackState.STATE_PAUSED) {
                    pausedControllerAndCallBack = controllerAndCallBack;
                }
            }
            //都没有找到play 播放的地方 则使用暂停的media controller
            if (!isOverFlag && pausedControllerAndCallBack != null) {
                log(TAG, "mCurrentMediaController == 3");
                mCurrentMediaController = pausedControllerAndCallBack.getController();
                mMusicStateBean.currTime = (pausedControllerAndCallBack.mController.getPlaybackState().getPosition());
                if (pausedControllerAndCallBack.getController().getMetadata() != null) {
                    mMusicStateBean.totalTime = (pausedControllerAndCallBack.getController().getMetadata().getLong(MediaMetadata.METADATA_KEY_DURATION));
                }
            }

        } else {
            // A controller with its own playback state always becomes current here, with no switch
            // check.
            if (this.mCurrentMediaController != controller) {
                log(TAG, "mCurrentMediaController == 1");
                this.mCurrentMediaController = controller;
            }
            mMusicStateBean.currTime = (controller.getPlaybackState().getPosition());
            if (controller.getMetadata() != null) {
                mMusicStateBean.totalTime = (controller.getMetadata().getLong(MediaMetadata.METADATA_KEY_DURATION));
            }
        }
        log(TAG, "updatePlaystate：" + mMusicStateBean.totalTime + "," + mMusicStateBean.currTime + "," + mMusicStateBean.state + "," + mCurrentMediaController.getPackageName() + "," + playbackState.getState());

        // Posted, so the listener reads the bean as it stands when the post runs.
        mHandler.post(() -> {
            if (mMusicListen != null) {
                mMusicListen.onMusicStateChange(mMusicStateBean);
            }
        });
    }

    /**
     * Sets up session tracking for a notification listener component: stores the first component,
     * obtains the session service, attaches the change listener and runs an initial selection.
     * Nothing happens while notification listening is off.
     */
    public void registerRemoteController(ComponentName componentName) {
        log(TAG, "registerRemoteController");

        if (componentName == null) {
            throw new IllegalArgumentException();
        }

        if (!NotificationHelper.get().getListenEnabled()) {
            log(TAG, "registerRemoteController 监听通知未启动");
            return;
        }

        // Only the first component sticks; later calls reuse it until unregister clears it.
        if (mNotificationListenerComponent == null) {
            mNotificationListenerComponent = componentName;
        }


        if (mMediaSessionManager == null) {
            mMediaSessionManager = (MediaSessionManager) mContext.getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
            // Without the session service there is nothing to track, so setup stops before any
            // listener is added.
            if (mMediaSessionManager == null) {
                log(TAG, "registerRemoteController mMediaSessionManager为空");
                return;
            }

        }

        if (mTopTransportSessionListener == null) {
            mTopTransportSessionListener = new TopTransportSessionListener();
        }

        try {
            // Removing first keeps repeated calls from adding the same listener twice.
            mMediaSessionManager.removeOnActiveSessionsChangedListener(mTopTransportSessionListener);
            // Change events are delivered through mHandler on the main thread.
            mMediaSessionManager.addOnActiveSessionsChangedListener(mTopTransportSessionListener, mNotificationListenerComponent, mHandler);
            // isFirst is false because the list was just queried here. Any exception above, such
            // as the SecurityException getActiveSessions throws when the component is not an
            // enabled notification listener, is logged and swallowed.
            updateMediaController(mMediaSessionManager.getActiveSessions(mNotificationListenerComponent), false);
        } catch (Exception e) {
            e.printStackTrace();
            log(TAG, "registerRemoteController 异常: " + e);
        }

    }

    /**
     * 打印日志信息
     */
    private static void log(String tag, String msg) {
        // Debug-level logcat only; nothing is written to file from here.
        Log.d(tag, msg);
    }

    /**
     * Appends one line to a per-day file in the app's external files directory under wear_log,
     * with the timestamp written directly before the content and no separator. It reads sInstance,
     * so get must have run, and it does nothing until init has set a context.
     */
    private static void writeFile(String content) {
        Context context = sInstance.mContext;
        if (context != null) {
            File logDirectory = context.getExternalFilesDir("wear_log");
            //创建目录
            if (!logDirectory.exists()) {
                logDirectory.mkdirs();
            }
            SimpleDateFormat logSdf = new SimpleDateFormat("yyyyMMdd");
            String logFileName = logSdf.format(new Date()) + "_music.log";
            // 写入文件
            File fileLog = new File(logDirectory, logFileName);
            if (!fileLog.exists()) {
                try {
                    fileLog.createNewFile();
                } catch (Exception e) {
                    Log.e(TAG, "Could not create log file", e);
                }
            }
            try {
                // Opened in append mode so earlier lines of the day are kept; any write failure is
                // logged and the line is lost.
                FileWriter fileWriter = new FileWriter(fileLog, true);
                BufferedWriter writer = new BufferedWriter(fileWriter);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                String dateStr = sdf.format(new Date());
                writer.write(dateStr);
                writer.write(content);
                writer.newLine();
                writer.close();
                fileWriter.close();
            } catch (Exception e) {
                Log.e(TAG, "Could not write log to file", e);
            }
        }
    }


    /**
     * Pairs a controller with the callback registered on it, since unregisterCallback needs that
     * same callback object.
     */
    public static final class ControllerAndCallBack {

        private MediaController mController;
        private MediaControllerCallBack mMediaCallBack;

        public ControllerAndCallBack(MediaController controller, MediaControllerCallBack mediaControllerCallBack) {
            mController = controller;
            mMediaCallBack = mediaControllerCallBack;
        }

        public MediaController getController() {
            return mController;
        }

        public MediaControllerCallBack getMediaCallBack() {
            return mMediaCallBack;
        }
    }

    /**
     * Forwards session-list changes with isFirst true, so updateMediaController re-queries the
     * list itself.
     */
    public static final class TopTransportSessionListener implements MediaSessionManager.OnActiveSessionsChangedListener {

        public TopTransportSessionListener() {
        }

        @Override
        public void onActiveSessionsChanged(List<MediaController> controllers) {
            log(TAG, "onActiveSessionsChanged");
            MusicManager.get().updateMediaController(controllers, true);
        }
    }

    /**
     * Handles the actions filtered in register: volume changes refresh at once unless volumeUp or
     * volumeDown just caused them, while Bluetooth headset connects or disconnects and all other
     * actions refresh after 500 ms.
     */
    public static final class VolumeChangeBroadcastReceiver extends BroadcastReceiver {
        public VolumeChangeBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                // 刚手动调节过音量时跳过
                long sub = System.currentTimeMillis() - handVolumeChangedMils;
                // The sub >= 0 test keeps a clock set backwards from suppressing updates; within
                // 80 ms of a manual adjustment the broadcast is skipped, since volumeUp or
                // volumeDown already stored the level.
                if ((sub >= 0) && (sub < 80)) {
                    log(TAG, "skip update volume" + sub);
                } else {
                    MusicManager.get().updateMusicVolume(false);
                }

            } else if (intent.getAction().equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
                log(TAG, "VolumeChange action" + intent.getAction());
                // A missing extra gives Integer.MIN_VALUE, which matches neither state; connecting
                // and disconnecting states are ignored as well.
                int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", Integer.MIN_VALUE);
                if (BluetoothProfile.STATE_CONNECTED == state || BluetoothProfile.STATE_DISCONNECTED == state) {
                    MusicManager.get().updateMusicVolumeDelay(false);
                }

            } else {
                log(TAG, "VolumeChange action" + intent.getAction());
                // Headset plug and becoming-noisy broadcasts end up here.
                MusicManager.get().updateMusicVolumeDelay(false);
            }

        }
    }
}
