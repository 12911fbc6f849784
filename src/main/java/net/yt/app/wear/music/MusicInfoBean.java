/*
 * Holds the title and artist of the current track; both stay null until assigned.
 */
package net.yt.app.wear.music;

/**
 * 当前正在播放的歌曲/视频信息
 *
 */
public class MusicInfoBean {

    public String artist;
    public String title;

    @Override
    public String toString() {
        return "title: " + title+",artist: " + artist;
    }
}
