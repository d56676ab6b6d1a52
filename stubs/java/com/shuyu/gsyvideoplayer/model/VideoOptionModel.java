// Stand-in for GSYVideoPlayer (not served): a player option; the stand-in passes an empty list.
package com.shuyu.gsyvideoplayer.model;

public class VideoOptionModel {
}
