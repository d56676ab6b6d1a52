/*
 * Covers the study record tab, the Mine tab, the profile nickname and the favourites screen for a
 * logged-in user, at a tall screen and from a cleared preference store per test. A course is
 * opened and played on KcDetailsActivity so the server holds a record or favourite for it. The
 * main screen is then opened through the splash and a tab's view is searched with find and tap.
 * tab switches the bottom navigation and lays out one frame before returning the fragment's view.
 * favourites walks Mine to 我的收藏 and opens a new collection screen on each call, so it sees the
 * server's current list.
 */
package com.fenvorix.spk.ui.aty;

import static com.fenvorix.spk.ui.aty.HomeScreens.await;
import static com.fenvorix.spk.ui.aty.HomeScreens.find;
import static com.fenvorix.spk.ui.aty.HomeScreens.open;
import static com.fenvorix.spk.ui.aty.HomeScreens.openMain;
import static com.fenvorix.spk.ui.aty.HomeScreens.started;
import static com.fenvorix.spk.ui.aty.HomeScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.TestSupport;
import com.fenvorix.spk.login_mobile.LoginByPhoneActivity;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.ui.video_play.SmartPickVideo;
import com.fenvorix.spk.ui.video_play.VideoModeActivity;
import com.weavey.loading.lib.LoadingLayout;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import server.AppServer;

/** R1, M1, M2: the study record tab (a played course), the Mine tab and the favourites (a kept course), for the
 * logged-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class MineAndRecordTest {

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
        HomeScreens.freshInstall();
    }

    /**
     * setSelect alone does not lay the page out; the frame is needed before the fragment's view
     * can be searched.
     */
    static View tab(MainActivity main, int index) {
        main.navigationController.setSelect(index);
        HomeScreens.frame(main);
        return main.fragments.get(index).getView();
    }

    /** The course's detail screen, opened as the record and favourites lists open it. */
    static KcDetailsActivity detail(String courseId) {
        // Opens the detail screen directly with the course id under "pId", the key the record
        // list's intent carries as well.
        return (KcDetailsActivity) open(new Intent(App.instance, KcDetailsActivity.class).putExtra("pId", courseId));
    }

    @Test
    public void aPlayedCourseIsInTheDaysRecordAndStartLearningGoesHome() throws Exception {
        TestSupport.logIn(server, "13900008888");
        KcDetailsActivity played = detail("g101-1-c01");
        // Tapping a lesson starts playback; the player's URL list filling in is what the test
        // waits on before leaving the screen.
        tap(played, "第2课时 古诗词鉴赏");
        SmartPickVideo player = played.findViewById(R.id.kc_player);
        await(played, () -> !player.getmUrlList().isEmpty());
        MainActivity main = openMain();
        View record = tab(main, 1);
        // The played course appears in today's record under its title, and tapping it reopens the
        // same course by id.
        tap(main, record, "一年级语文：古诗词鉴赏");
        Intent opened = started(main);
        assertEquals(KcDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("g101-1-c01", opened.getStringExtra("pId"));

        // "‹" moves the calendar back a page so that the day a week ago is shown.
        tap(main, "‹");
        Calendar weekAgo = Calendar.getInstance();
        weekAgo.add(Calendar.DAY_OF_MONTH, -7);
        // Each day view carries its date formatted as yyyy-MM-dd as its tag, so the lookup clicks
        // exactly the day seven days back.
        record.findViewById(R.id.calendarView).findViewWithTag(new SimpleDateFormat("yyyy-MM-dd").format(weekAgo.getTime())).performClick();
        await(main, () -> find(record, "您今天没有学习记录~") != null);
        // The empty state's 开始学习 switches the main pager back to the home page, index 0.
        tap(main, "开始学习");
        assertEquals(0, main.viewPager.getCurrentItem());
    }

    @Test
    public void mineShowsTheUserAndLoggedOutAsksToLogIn() throws Exception {
        // Before log-in, Mine shows the log-in prompt and its profile row opens phone log-in.
        MainActivity out = openMain();
        View mine = tab(out, 3);
        assertNotNull(find(mine, "点击登录"));
        mine.findViewById(R.id.mine_profile).performClick();
        assertEquals(LoginByPhoneActivity.class.getName(), started(out).getComponent().getClassName());

        UserEntity user = TestSupport.logIn(server, "13900009999");
        // Marks the user as VIP on the server; the expected expiry text is built from the
        // vipEndTime of the user stored by log-in.
        server.setVip(user.getId(), true);
        MainActivity main = openMain();
        View me = tab(main, 3);
        await(main, () -> find(me, "用户9999") != null && find(me, "会员有效期至" + App.getUserEntity().getVipEndTime()) != null);
    }

    /** A nickname as long as a phone number is still a name: Mine shows it as typed in the profile. */
    @Test
    public void anElevenCharacterNicknameIsShownUnmaskedOnMine() throws Exception {
        TestSupport.logIn(server, "13900003333");
        ProfileActivity profile = (ProfileActivity) open(new Intent(App.instance, ProfileActivity.class));
        profile.findViewById(R.id.ll_nickname).performClick();
        // The nickname editor is a dialog; getLatestDialog returns the one just shown.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input)).setText("HelloWorld1");
        input.findViewById(R.id.btn_confirm).performClick();
        await(profile, () -> "HelloWorld1".equals(profile.nicknameView.getText().toString()));

        MainActivity main = openMain();
        View mine = tab(main, 3);
        // Eleven characters, the length of a phone number, and still shown exactly as typed.
        assertEquals("HelloWorld1", ((TextView) mine.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void favouritesListWhatTheUserKeeps() throws Exception {
        UserEntity user = TestSupport.logIn(server, "13900001111");
        // Keeps textbook 8-3-101-1 as a favourite by posting uid and bookId straight to the
        // server, outside the app screens, and closes the response.
        new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(server.url() + "/api.example/appManage/app/gkbook/u/toggleFavorite")
                .post(new okhttp3.FormBody.Builder().add("uid", user.getId()).add("bookId", "8-3-101-1").build())
                .build()).execute().close();
        KcDetailsActivity course = detail("g101-1-c01");
        // Keeps the course from its detail screen; the toast confirms the server accepted it.
        tap(course, "收藏");
        await(course, () -> "收藏成功".equals(TestSupport.toastText()));
        CollectionActivity favourites = favourites();
        // The kept textbook opens VideoModeActivity; the "课程" tab then lists the kept courses.
        tap(favourites, "人教版数学初二上册");
        assertEquals(VideoModeActivity.class.getName(), started(favourites).getComponent().getClassName());
        tap(favourites, "课程");
        await(favourites, () -> find(favourites.getWindow().getDecorView(), "一年级语文：古诗词鉴赏") != null);

        // The same button now reads "已收藏", and tapping it removes the favourite.
        tap(course, "已收藏");
        await(course, () -> "已取消收藏".equals(TestSupport.toastText()));
        // A new collection screen is opened so that the list is loaded again after the removal.
        CollectionActivity after = favourites();
        tap(after, "课程");
        // fragments[1] is the course page; its LoadingLayout turning Empty means the server
        // returned no kept courses.
        LoadingLayout courses = after.fragments[1].getView().findViewById(R.id.loading_layout);
        await(after, () -> courses.getStatus() == LoadingLayout.Empty);
    }

    /** Mine → 我的收藏. */
    static CollectionActivity favourites() {
        // Each call opens the main screen anew through the splash, so favourites always starts
        // from Mine.
        MainActivity main = openMain();
        tab(main, 3);
        tap(main, "我的收藏");
        return (CollectionActivity) open(started(main));
    }
}
