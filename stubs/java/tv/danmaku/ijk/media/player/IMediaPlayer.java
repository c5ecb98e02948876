/*
 * Stand-in for ijkplayer (tv.danmaku.ijk.media.player), which no registry serves: the player
 * interface as the app reads it in its prepared callbacks. See widget.media.IjkVideoView.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    long getDuration();

    long getCurrentPosition();

    int getVideoWidth();

    int getVideoHeight();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }
}
