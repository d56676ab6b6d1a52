// Stand-in for GSYVideoPlayer (not served): read-only view of the playing media.
package com.shuyu.gsyvideoplayer.video.base;

public interface GSYVideoViewBridge {
    long getCurrentPosition();

    int getVideoWidth();

    int getVideoHeight();
}
