/*
 * Reuses the parent pick screen for a knowledge point: start puts the extras, and loadVideos swaps
 * the group request for the point's video request, leaving the list and playback to the parent.
 */
package com.fenvorix.spk.ui.video_play;

import android.app.Activity;
import android.content.Intent;

/**
 * Plays the videos of a knowledge point, the first one first.
 */
public class KnowledgePlayActivity extends VideoPlayPickActivity {

    public static void start(Activity activity, String kpointId, String title, String videoId, String coverUrl) {
        Intent intent = new Intent(activity, KnowledgePlayActivity.class);
        intent.putExtra("kpointId", kpointId);
        intent.putExtra("title", title);
        intent.putExtra("videoId", videoId);
        intent.putExtra("coverUrl", coverUrl);
        activity.startActivity(intent);
    }

    @Override
    public void loadVideos() {
        // Index 0, so onVideos plays the first video returned.
        current = 0;
        getPresenter().getKpointVideos(getIntent().getStringExtra("kpointId"));
    }
}
