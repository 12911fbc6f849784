/*
 * Remote control of whichever app receives media keys, plus a music-volume setter. Pause, play,
 * previous and next each look up AudioManager through the application context and dispatch a press
 * of one media key code. setMusicVolume writes the music stream level directly instead of sending
 * a key. Each call builds its own events and holds no state between calls.
 */
package net.yt.app.wear.music;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

/**
 * 音乐管理工具
 *
 */
public class MusicUtils {

	/**
	 * 暂停操作
	 * 
	 * @param context
	 */
	public static void pause(Context context) {
		// Using the application context means any Context passed in works the same way and no
		// Activity reference is kept.
		AudioManager manager = (AudioManager) context.getApplicationContext()
				.getSystemService(Context.AUDIO_SERVICE);
		KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE);
		KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE);
		// Receivers act on a full press, so the DOWN event goes first and the matching UP follows
		// it. Sending only DOWN could leave the key seen as held.
		manager.dispatchMediaKeyEvent(keyEvent);
		manager.dispatchMediaKeyEvent(keyEventUp);
	}

	/**
	 * 播放键操作
	 * 
	 * @param context
	 */
	public static void play(Context context) {
		AudioManager manager = (AudioManager) context.getApplicationContext()
				.getSystemService(Context.AUDIO_SERVICE);
		KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY);
		KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY);
		manager.dispatchMediaKeyEvent(keyEvent);
		manager.dispatchMediaKeyEvent(keyEventUp);
	}

	/**
	 * 上一首操作
	 * 
	 * @param context
	 */
	public static void last(Context context) {
		AudioManager manager = (AudioManager) context.getApplicationContext()
				.getSystemService(Context.AUDIO_SERVICE);
		KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		manager.dispatchMediaKeyEvent(keyEvent);
		manager.dispatchMediaKeyEvent(keyEventUp);
	}

	/**
	 * 下一首操作
	 * 
	 * @param context
	 */
	public static void next(Context context) {
		AudioManager manager = (AudioManager) context.getApplicationContext()
				.getSystemService(Context.AUDIO_SERVICE);
		KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
		KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT);
		manager.dispatchMediaKeyEvent(keyEvent);
		manager.dispatchMediaKeyEvent(keyEventUp);
	}

	/**
	 * The volume is an absolute index on STREAM_MUSIC's own scale, 0 up to
	 * AudioManager.getStreamMaxVolume, not a step up or down.
	 */
	public static void setMusicVolume(Context context, int volume) {
		AudioManager manager = (AudioManager) context.getApplicationContext()
				.getSystemService(Context.AUDIO_SERVICE);
		// A flags value of 0 changes the level with no volume UI and no feedback sound.
		manager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,0);
	}
}
