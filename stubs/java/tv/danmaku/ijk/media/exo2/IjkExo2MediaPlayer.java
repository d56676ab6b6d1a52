// Stand-in for GSYVideoPlayer's exo2 module (not served): an IMediaPlayer that hands on to the served ExoPlayer.
package tv.danmaku.ijk.media.exo2;

import android.content.Context;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoSize;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkExo2MediaPlayer implements IMediaPlayer {

    private final Context context;
    private LoadControl loadControl;
    private SimpleExoPlayer player;
    private Listener listener;
    private String url;
    private boolean looping;
    private Surface surface;
    private float speed = 1f;
    private boolean prepared;
    private boolean buffering;

    public IjkExo2MediaPlayer(Context context) {
        this.context = context;
    }

    /** Buffering policy for the ExoPlayer built in prepareAsync(); set it before that. */
    public void setLoadControl(LoadControl loadControl) {
        this.loadControl = loadControl;
    }

    @Override
    public void setDataSource(String url) {
        this.url = url;
    }

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setRepeatMode(looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        }
    }

    /**
     * All playback events go to this one listener, whereas ijkplayer's IMediaPlayer takes a
     * separate listener for each kind of event, such as prepared, completion, error, info and
     * video size.
     */
    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
        if (player != null) {
            if (surface != null) {
                player.setVideoSurface(surface);
            } else {
                player.clearVideoSurface();
            }
        }
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
        if (player != null) {
            player.setPlaybackParameters(new PlaybackParameters(speed));
        }
    }

    @Override
    public void prepareAsync() {
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(context);
        if (loadControl != null) {
            builder.setLoadControl(loadControl);
        }
        player = builder.build();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (listener == null) {
                    return;
                }
                if (state == Player.STATE_READY) {
                    if (!prepared) {
                        prepared = true;
                        listener.onPrepared();
                    } else if (buffering) {
                        buffering = false;
                        listener.onBuffering(false);
                    }
                } else if (state == Player.STATE_BUFFERING && prepared && !buffering) {
                    // The start and end of buffering reach the listener as onBuffering(true) and
                    // onBuffering(false), whereas ijkplayer reports them as info events.
                    buffering = true;
                    listener.onBuffering(true);
                } else if (state == Player.STATE_ENDED) {
                    listener.onCompletion();
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                if (listener != null) {
                    // The error reaches the listener only as its message text, whereas ijkplayer's
                    // error callback passes two integer codes (what, extra).
                    listener.onError(String.valueOf(error.getMessage()));
                }
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                if (listener != null) {
                    listener.onVideoSizeChanged(videoSize.width, videoSize.height);
                }
            }
        });
        setLooping(looping);
        setSpeed(speed);
        setSurface(surface);
        player.setMediaItem(MediaItem.fromUri(url == null ? "" : url));
        player.prepare();
    }

    @Override
    public void start() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void seekTo(long positionMs) {
        if (player != null) {
            player.seekTo(positionMs);
        }
    }

    @Override
    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player == null ? 0 : Math.max(0, player.getDuration());
    }

    @Override
    public int getVideoWidth() {
        return player == null ? 0 : player.getVideoSize().width;
    }

    @Override
    public int getVideoHeight() {
        return player == null ? 0 : player.getVideoSize().height;
    }

    @Override
    public void release() {
        listener = null;
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
