// Stand-in for GSYVideoPlayer (not served): a cache manager type; the stand-in plays without a cache and passes null.
package com.shuyu.gsyvideoplayer.cache;

public interface ICacheManager {
}
