// Stand-in for GSYVideoPlayer (not served): which player manager class makes the media player of each video.
package com.shuyu.gsyvideoplayer.player;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

public class PlayerFactory {

    private static Class<? extends Exo2PlayerManager> playManager = Exo2PlayerManager.class;

    public static void setPlayManager(Class<? extends Exo2PlayerManager> managerClass) {
        playManager = managerClass;
    }

    public static Exo2PlayerManager getPlayManager() {
        try {
            return playManager.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + playManager, e);
        }
    }
}
