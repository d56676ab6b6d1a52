// Stand-in for GSYVideoPlayer's exo2 module (not served): makes the ExoPlayer-backed media player for one video.
package tv.danmaku.ijk.media.exo2;

import android.content.Context;
import android.os.Message;

import com.shuyu.gsyvideoplayer.cache.ICacheManager;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class Exo2PlayerManager {

    private IjkExo2MediaPlayer mediaPlayer;

    /** msg.obj is the url, msg.arg1 is 1 for looping. */
    public void initVideoPlayer(Context context, Message msg, List<VideoOptionModel> optionModelList, ICacheManager cacheManager) {
        mediaPlayer = new IjkExo2MediaPlayer(context);
        mediaPlayer.setDataSource((String) msg.obj);
        mediaPlayer.setLooping(msg.arg1 == 1);
    }

    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
