/*
 * Opens the knowledge-point screen against a local AppServer and reads its two lists: subject tabs
 * and the points of the selected subject. The home grade stored through PrefsUtils decides what
 * loads, and App.reloadAllCaches runs after storing it so App sees the grade before the screen is
 * built. With a grade, the test switches subject, filters with the search box and opens a point.
 * Without one, the screen shows a prompt and lists nothing.
 */
package com.fenvorix.spk.ui.aty;

import static com.fenvorix.spk.TestSupport.waitFor;
import static com.fenvorix.spk.ui.aty.LessonsRows.row;
import static com.fenvorix.spk.ui.aty.LessonsRows.shows;
import static com.fenvorix.spk.ui.aty.LessonsRows.text;
import static com.fenvorix.spk.ui.aty.LessonsRows.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.gankao.model.response.GradesModel;
import com.fenvorix.spk.ui.video_play.KnowledgePlayActivity;
import com.fenvorix.spk.utils.PrefsUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import server.AppServer;

/** K2: knowledge points as the home tile 知识点 opens them: subject tabs, local search, a point. */
@RunWith(RobolectricTestRunner.class)
public class ZsdActivityTest {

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
    public void pointsOfTheHomeGradeAreSearchedAndOpened() {
        PrefsUtils.putGradeInfo(App.instance, new GradesModel("7", "初一"));
        App.reloadAllCaches();
        ZsdActivity screen = Robolectric.buildActivity(ZsdActivity.class).setup().get();
        RecyclerView subjects = screen.findViewById(R.id.subjectRecycler);
        RecyclerView points = screen.findViewById(R.id.zsdRecycler);
        // Points load asynchronously, and the first subject, 语文, is selected at first with 3
        // points.
        waitFor(() -> points.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("语文", "数学", "英语", "物理"), texts(subjects, R.id.tv_item));
        assertEquals("语文知识点精讲", text(screen.contentView, R.id.tv_title));
        assertEquals("共3个知识点", text(screen.contentView, R.id.tv_count));

        // Selecting the second tab, 数学, reloads its 5 points. The search text then filters them on
        // the spot, since the asserts right after setText do not wait.
        row(subjects, 1).performClick();
        waitFor(() -> points.getAdapter().getItemCount() == 5);
        ((EditText) screen.findViewById(R.id.search_edit)).setText("有理数");
        assertEquals(Arrays.asList("有理数的加法", "有理数的乘法"), texts(points, R.id.tv_zsd));
        assertEquals("共2个知识点", text(screen.contentView, R.id.tv_count));

        // Row 1 of the filtered list opens the knowledge player.
        row(points, 1).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(KnowledgePlayActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutAHomeGradeThePageAsksForOne() {
        ZsdActivity screen = Robolectric.buildActivity(ZsdActivity.class).setup().get();
        // With no grade stored, the screen asks for one and the point list stays empty.
        waitFor(() -> shows(screen.contentView, "请先在首页选择年级"));
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.zsdRecycler)).getAdapter().getItemCount());
    }
}
