/*
 * Checks exam preparation. With a home grade stored, PreparationActivity loads the pack for that
 * grade and lists its video groups, and a group expands to show its videos. Without a stored
 * grade, the screen shows a network error toast and no list. The grade is written to preferences
 * and the caches reloaded before the screen opens, so the screen reads the new grade when it
 * starts. A tapped group with no videos stays collapsed, and tapping a video starts the video
 * player.
 */
package com.fenvorix.spk.ui.aty;

import static com.fenvorix.spk.TestSupport.waitFor;
import static com.fenvorix.spk.ui.aty.LessonsRows.row;
import static com.fenvorix.spk.ui.aty.LessonsRows.text;
import static com.fenvorix.spk.ui.aty.LessonsRows.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.gankao.model.response.GradesModel;
import com.fenvorix.spk.ui.video_play.VideoPlayPickActivity;
import com.fenvorix.spk.utils.PrefsUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import server.AppServer;

/** K3: exam preparation: the stage of the home grade, its subject, the first pack, video groups, a video. */
@RunWith(RobolectricTestRunner.class)
public class PreparationActivityTest {

    static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = AppServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void thePackOfTheHomeGradeListsGroupsThatOpenVideos() {
        // Stores a home grade before the screen starts; reloadAllCaches makes the app read the
        // stored value.
        PrefsUtils.putGradeInfo(App.instance, new GradesModel("7", "初一"));
        App.reloadAllCaches();
        PreparationActivity screen = Robolectric.buildActivity(PreparationActivity.class).setup().get();
        // The group list only exists in the layout after the pack arrives, so the test first waits
        // for the view itself.
        waitFor(() -> screen.findViewById(R.id.pr_preparation_video_list) != null);
        RecyclerView groups = screen.findViewById(R.id.pr_preparation_video_list);
        waitFor(() -> groups.getAdapter().getItemCount() > 0);
        assertEquals("中考语文古诗文默写", text(screen.contentView, R.id.pr_spk_title));
        assertEquals(Arrays.asList("第一讲 基础梳理", "第二讲 重难点突破", "第三讲 真题演练"), texts(groups, R.id.tv_title));

        // the third group has no videos: it does not open; the first does
        row(groups, 2).performClick();
        // Tapping the empty group leaves its nested video list hidden.
        assertEquals(View.GONE, row(groups, 2).findViewById(R.id.rv_video).getVisibility());
        row(groups, 0).performClick();
        RecyclerView videos = row(groups, 0).findViewById(R.id.rv_video);
        assertEquals(View.VISIBLE, videos.getVisibility());
        // The first group holds three videos in a list nested inside its row.
        assertEquals(3, videos.getAdapter().getItemCount());
        row(videos, 1).performClick();

        // Tapping a video starts VideoPlayPickActivity.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayPickActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutAHomeGradeNothingIsListed() {
        PreparationActivity screen = Robolectric.buildActivity(PreparationActivity.class).setup().get();
        // With no grade stored, the request fails and the screen only shows a toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络请求失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        // In this case the group list is never added to the layout.
        assertEquals(null, screen.findViewById(R.id.pr_preparation_video_list));
    }
}
