/*
 * Player snapshot: a MusicState code plus current position and total length, both in units the
 * code does not define.
 */
package net.yt.app.wear.music;

/**
 * 当前播放器信息
 *
 */
public class MusicStateBean {

    /**
     * 参照MusicState
     * @see MusicState
     */
    public int state;
    //当前播放进度
    public long currTime;
    //总共播放时间
    public long totalTime;

    @Override
    public String toString() {
        return "state: " + state + ",currTime: " + currTime + ",totalTime: "+totalTime;
    }
}
