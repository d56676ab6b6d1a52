/*
 * Drives the micro-lesson screens under Robolectric against a local AppServer that is started once
 * for the class and stopped after it, and resets to a fresh install before each test. Tests either
 * build an activity directly or reach it through home-screen tiles. They then poll with waitFor or
 * await until the server-filled lists have rows, and only then assert on row text. When a click
 * starts another screen, the test reads the intent Robolectric recorded and builds that activity
 * from it, so course list, course detail and player are checked as one path. The package-private
 * static helpers pickGrade, tile and list wrap the home-screen steps.
 */
package com.fenvorix.spk.ui.aty;

import static com.fenvorix.spk.TestSupport.waitFor;
import static com.fenvorix.spk.ui.aty.HomeScreens.await;
import static com.fenvorix.spk.ui.aty.HomeScreens.open;
import static com.fenvorix.spk.ui.aty.HomeScreens.started;
import static com.fenvorix.spk.ui.aty.HomeScreens.tap;
import static com.fenvorix.spk.ui.aty.LessonsRows.row;
import static com.fenvorix.spk.ui.aty.LessonsRows.shows;
import static com.fenvorix.spk.ui.aty.LessonsRows.text;
import static com.fenvorix.spk.ui.aty.LessonsRows.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.TestSupport;
import com.fenvorix.spk.gankao.model.response.GradesModel;
import com.fenvorix.spk.login_mobile.LoginByPhoneActivity;
import com.fenvorix.spk.ui.video_play.SmartPickVideo;
import com.fenvorix.spk.utils.PrefsUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.weavey.loading.lib.LoadingLayout;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

import app.jalvilio.match.JalvilioMatchPresenter;
import mirobex.XkwGradeMatcher;
import server.AppServer;

/** K1: micro-lessons as the home tile 微课 opens them (no extras): grade and subject, courses, course detail and its
 * lessons played; a grade changed on home reaches them and the knowledge points. */
@RunWith(RobolectricTestRunner.class)
public class OldKcVideoActivityTest {

    static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = AppServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshInstall() {
        // Runs before every test, so each test begins from whatever starting state
        // HomeScreens.freshInstall sets up, whatever order JUnit picks.
        HomeScreens.freshInstall();
    }

    @Test
    public void newUserGetsTheFirstGradeSwitchesSubjectAndOpensACourse() throws Exception {
        // setup() takes the activity through create, start, resume and visible, which lets it
        // issue its first loads; no extras are passed, as when the home tile opens it.
        OldKcVideoActivity screen = Robolectric.buildActivity(OldKcVideoActivity.class).setup().get();
        RecyclerView tabs = screen.findViewById(R.id.gradeList);
        RecyclerView courses = screen.findViewById(R.id.mainList);
        // The course list fills asynchronously from the server, so rows are read only after the
        // adapter reports at least one.
        waitFor(() -> courses.getAdapter().getItemCount() > 0);
        // No grade was saved on this fresh install, so the app is expected to have picked the
        // first grade itself.
        assertEquals("一年级", App.getNjInfo().getCname());
        assertEquals(Arrays.asList("语文", "数学", "英语"), texts(tabs, R.id.itemTab));
        assertEquals("一年级语文：古诗词鉴赏", text(row(courses, 0), R.id.tv_item_kbmc));

        // Tapping the second tab reloads the courses. The wait watches the first title change to
        // the maths prefix, because the row count alone need not change between subjects.
        row(tabs, 1).performClick();
        waitFor(() -> text(row(courses, 0), R.id.tv_item_kbmc).startsWith("一年级数学"));
        assertEquals("5课时", text(row(courses, 1), R.id.tv_item_kbnum));
        // The click only records the started intent. Building KcDetails0Activity from that intent
        // gives the detail screen the same extras the app would pass.
        row(courses, 1).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(KcDetails0Activity.class.getName(), next.getComponent().getClassName());
        KcDetails0Activity detail = Robolectric.buildActivity(KcDetails0Activity.class, next).setup().get();
        RecyclerView lessons = detail.findViewById(R.id.rv_lessons);
        waitFor(() -> lessons.getAdapter().getItemCount() > 0);
        assertEquals("一年级数学：整式的加减", text(detail.contentView, R.id.tv_course_name));
        // Five lessons, matching the "5课时" count shown on the course row that was tapped.
        assertEquals(5, lessons.getAdapter().getItemCount());
        assertEquals("第1课时 整式的加减", text(row(lessons, 0), R.id.tv_lesson_name));

        // Logged out, a lesson tap starts phone login instead of playing; after logIn the same tap
        // must reveal the player with that lesson's video as the first URL.
        row(lessons, 1).performClick();
        assertEquals(LoginByPhoneActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        TestSupport.logIn(server, "13900002222");
        row(lessons, 1).performClick();
        SmartPickVideo player = detail.findViewById(R.id.kc_player);
        waitFor(() -> player.getVisibility() == View.VISIBLE);
        assertEquals("http://media.example/evideo/g101-2-c02-2.mp4", player.getmUrlList().get(0));
    }

    @Test
    @Config(qualifiers = "w360dp-h1500dp")
    public void aGradeChangedOnHomeReachesMicroLessonsAndKnowledgePoints() {
        MainActivity main = HomeScreens.openMain();
        // After each grade change, the grade is checked through two tiles: the first micro-lesson
        // title carries the grade prefix, and the knowledge-point list reflects the grade (5 rows
        // for 高二, three subjects for 三年级).
        pickGrade(main, "高二");
        assertEquals("高二语文：古诗词鉴赏", text(row(list(tile(main, "微课"), R.id.mainList), 0), R.id.tv_item_kbmc));
        assertEquals(5, list(tile(main, "知识点"), R.id.subjectRecycler).getAdapter().getItemCount());

        pickGrade(main, "三年级");
        assertEquals("三年级语文：古诗词鉴赏", text(row(list(tile(main, "微课"), R.id.mainList), 0), R.id.tv_item_kbmc));
        assertEquals(Arrays.asList("语文", "数学", "英语"), texts(list(tile(main, "知识点"), R.id.subjectRecycler), R.id.tv_item));
    }

    /** Picks the grade on home; its matches are renewed in the background. */
    static void pickGrade(MainActivity main, String grade) {
        // Both ids are captured before the tap so the await can tell when each has changed;
        // waiting on only one could return while the other is still old.
        String gradeId = JalvilioMatchPresenter.getGradeId();
        String stageId = XkwGradeMatcher.getSavedStageId();
        // The criteria view opens the grade picker, which is the activity started next; open
        // builds it and tap selects the label.
        main.findViewById(R.id.frg_home_one_criteria).performClick();
        tap(open(started(main)), grade);
        // Returns only once both ids differ from the captured ones. If the chosen grade is already
        // current, neither id changes and the condition never becomes true.
        await(main, () -> !gradeId.equals(JalvilioMatchPresenter.getGradeId()) && !stageId.equals(XkwGradeMatcher.getSavedStageId()));
    }

    /** The screen the home tile opens. */
    static Activity tile(MainActivity main, String name) {
        // Taps the tile by its label; the activity it starts is then built by open and returned.
        tap(main, name);
        return open(started(main));
    }

    /** The list once it shows rows. */
    static RecyclerView list(Activity screen, int id) {
        RecyclerView list = screen.findViewById(id);
        // Waits on the given screen until the adapter has rows, so callers can read row 0 at once.
        await(screen, () -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The grade chosen on the home screen is matched (初一, subject 语文); pages of 20 load more until the total. */
    @Test
    public void homeGradeIsMatchedAndCoursesArePaged() {
        // Grade info and the flag are written before reloadAllCaches, so the app picks them up
        // when the screen is built.
        PrefsUtils.putGradeInfo(App.instance, new GradesModel("7", "初一"));
        PrefsUtils.putBoolean2(App.instance, "PREFERENCE_OPEN_ADV", true);
        App.reloadAllCaches();
        OldKcVideoActivity screen = Robolectric.buildActivity(OldKcVideoActivity.class).setup().get();
        RecyclerView tabs = screen.findViewById(R.id.gradeList);
        RecyclerView courses = screen.findViewById(R.id.mainList);
        waitFor(() -> courses.getAdapter().getItemCount() > 0);
        // This grade shows a fourth subject tab, unlike the three shown for the first grade.
        assertEquals(Arrays.asList("语文", "数学", "英语", "物理"), texts(tabs, R.id.itemTab));
        assertEquals("初一语文：古诗词鉴赏", text(row(courses, 0), R.id.tv_item_kbmc));

        row(tabs, 1).performClick();
        // The first page holds 20 rows. autoLoadMore plus two idle seconds lets the layout's
        // delayed load run, and 23 means 20 + 3 came from a second page.
        waitFor(() -> courses.getAdapter().getItemCount() == 20);
        SmartRefreshLayout refresh = screen.findViewById(R.id.refreshLayout);
        refresh.autoLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> courses.getAdapter().getItemCount() == 23);

        // Row 22 is the last of the 23. For this grade the detail screen is KcDetailsActivity, not
        // KcDetails0Activity, and the course id travels as pId.
        row(courses, 22).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(KcDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("g201-2-c23", next.getExtras().getString("pId"));
    }

    @Test
    public void unknownCourseShowsTheServersMessage() {
        // Builds the detail directly with an id the server does not know; the loading layout must
        // reach Error and show the server's message.
        Intent intent = new Intent(App.instance, KcDetailsActivity.class).putExtra("pId", "no-such-course");
        KcDetailsActivity detail = Robolectric.buildActivity(KcDetailsActivity.class, intent).setup().get();
        LoadingLayout loading = detail.findViewById(R.id.loadingLayout);
        waitFor(() -> loading.getStatus() == LoadingLayout.Error);
        assertTrue(shows(loading, "课程不存在"));
    }
}
