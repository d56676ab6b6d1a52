package com.fenvorix.spk.ui.aty;

import static com.fenvorix.spk.ui.aty.HomeScreens.await;
import static com.fenvorix.spk.ui.aty.HomeScreens.find;
import static com.fenvorix.spk.ui.aty.HomeScreens.open;
import static com.fenvorix.spk.ui.aty.HomeScreens.openMain;
import static com.fenvorix.spk.ui.aty.HomeScreens.started;
import static com.fenvorix.spk.ui.aty.HomeScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.TestSupport;
import com.fenvorix.spk.login_mobile.LoginByPhoneActivity;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.ui.video_play.VideoModeActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import server.AppServer;

/** R1, M1, M2: the study record tab, the Mine tab and the favourites, for the logged-in user. */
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

    static View tab(MainActivity main, int index) {
        main.navigationController.setSelect(index);
        HomeScreens.frame(main);
        return main.fragments.get(index).getView();
    }

    @Test
    public void studyRecordListsTheDaysCoursesAndStartLearningGoesHome() throws Exception {
        UserEntity user = TestSupport.logIn(server, "13900008888");
        Calendar weekAgo = Calendar.getInstance();
        weekAgo.add(Calendar.DAY_OF_MONTH, -7);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(weekAgo.getTime());
        server.addCollection(user.getId(), "1", null, "g101-1-c01");
        server.addCollection(user.getId(), "1", date, "g101-1-c02");
        MainActivity main = openMain();
        View record = tab(main, 1);
        await(main, () -> find(record, "一年级语文：古诗词鉴赏") != null);

        tap(main, "‹");
        record.findViewById(R.id.calendarView).findViewWithTag(date).performClick();
        await(main, () -> find(record, "一年级语文：文言文阅读") != null && find(record, "一年级语文：古诗词鉴赏") == null);

        weekAgo.add(Calendar.DAY_OF_MONTH, weekAgo.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY ? 1 : -1);
        record.findViewById(R.id.calendarView).findViewWithTag(new SimpleDateFormat("yyyy-MM-dd").format(weekAgo.getTime())).performClick();
        await(main, () -> find(record, "您今天没有学习记录~") != null);
        tap(main, "开始学习");
        assertEquals(0, main.viewPager.getCurrentItem());
    }

    @Test
    public void mineShowsTheUserAndLoggedOutAsksToLogIn() throws Exception {
        MainActivity out = openMain();
        View mine = tab(out, 3);
        assertNotNull(find(mine, "点击登录"));
        mine.findViewById(R.id.mine_profile).performClick();
        assertEquals(LoginByPhoneActivity.class.getName(), started(out).getComponent().getClassName());

        UserEntity user = TestSupport.logIn(server, "13900009999");
        server.setVip(user.getId(), true);
        MainActivity main = openMain();
        View me = tab(main, 3);
        await(main, () -> find(me, "用户9999") != null && find(me, "会员有效期至" + App.getUserEntity().getVipEndTime()) != null);
    }

    @Test
    public void favouritesListWhatTheServerHolds() throws Exception {
        UserEntity user = TestSupport.logIn(server, "13900001111");
        server.addCollection(user.getId(), "2", null, "g101-1-c01");
        new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(server.url() + "/api.example/appManage/app/gkbook/u/toggleFavorite")
                .post(new okhttp3.FormBody.Builder().add("uid", user.getId()).add("bookId", "8-3-101-1").build())
                .build()).execute().close();
        MainActivity main = openMain();
        tab(main, 3);
        tap(main, "我的收藏");
        CollectionActivity favourites = (CollectionActivity) open(started(main));
        tap(favourites, "人教版数学初二上册");
        assertEquals(VideoModeActivity.class.getName(), started(favourites).getComponent().getClassName());
        tap(favourites, "课程");
        await(favourites, () -> find(favourites.getWindow().getDecorView(), "一年级语文：古诗词鉴赏") != null);
    }
}
