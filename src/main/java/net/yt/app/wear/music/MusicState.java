package net.yt.app.wear.music;

/**
 * 当前播放器状态
 *
 */
public class MusicState {

	/**
	 * 初始化状态番号
	 */
	public final static int INIT = 0;
	/**
	 * 播放状态番号
	 */
	public final static int PLAY = 1;
	/**
	 * 暂停状态番号
	 */
	public final static int PAUSE = 2;
	/**
	 * 停止状态番号
	 */
	public final static int STOP = 3;
	
}
