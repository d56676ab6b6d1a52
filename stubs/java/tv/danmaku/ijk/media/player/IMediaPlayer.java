// Stand-in for the GSYVideoPlayer ijk player interface (not served): the media player the video stand-ins drive.
package tv.danmaku.ijk.media.player;

import android.view.Surface;

public interface IMediaPlayer {

    /** Playback events, delivered on the main thread. */
    interface Listener {
        void onPrepared();

        void onCompletion();

        void onError(String message);

        void onBuffering(boolean buffering);

        void onVideoSizeChanged(int width, int height);
    }

    void setDataSource(String url);

    void setLooping(boolean looping);

    void setListener(Listener listener);

    void setSurface(Surface surface);

    void setSpeed(float speed);

    void prepareAsync();

    void start();

    void pause();

    void seekTo(long positionMs);

    long getCurrentPosition();

    long getDuration();

    int getVideoWidth();

    int getVideoHeight();

    void release();
}
