// Stand-in for ijkplayer's IMediaPlayer, which no registry serves: the player interface and the
// listener types the app's video screens hand to IjkPlayerView.
package tv.danmaku.ijk.media.player;

/**
 * A media player as its listeners see it.
 */
public interface IMediaPlayer {
    boolean isPlaying();

    /** Playing position in milliseconds. */
    long getCurrentPosition();

    /** Told when the player is ready to play. */
    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    /** Told of player events (buffering, rendering start ...); true when handled. */
    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    /** Told when playback reaches the end. */
    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }
}
