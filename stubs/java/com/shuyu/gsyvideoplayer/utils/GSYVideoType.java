// Stand-in for GSYVideoPlayer (not served): the render view kind for new players (TEXTURE: TextureView, else SurfaceView).
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {

    public static final int TEXTURE = 0;

    private static int renderType = TEXTURE;

    public static int getRenderType() {
        return renderType;
    }

    public static void setRenderType(int type) {
        renderType = type;
    }
}
