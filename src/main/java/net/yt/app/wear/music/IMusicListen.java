/*
 * Callbacks that deliver track info, player state and volume changes as beans.
 */
package net.yt.app.wear.music;

public interface IMusicListen {
    void onMusicInfoChange(MusicInfoBean bean);
    void onMusicStateChange(MusicStateBean bean);
    void onMusicVolumeChange(MusicVolumeBean bean);
}
