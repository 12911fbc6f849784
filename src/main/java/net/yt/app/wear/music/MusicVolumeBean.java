/*
 * Current volume read against maxVolume; both default to 0 until assigned.
 */
package net.yt.app.wear.music;

/**
 * 当前音量
 *
 */
public class MusicVolumeBean {

    /**
     * 当前音量
     */
    public int currVolume;

    /**
     * 最大音量
     */
    public int maxVolume;

    @Override
    public String toString() {
        return "currVolume: " + currVolume + ",maxVolume: " + maxVolume;
    }
}
