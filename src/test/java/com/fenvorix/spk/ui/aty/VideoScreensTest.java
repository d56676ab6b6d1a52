/*
 * Opens the chapter picker, the course player and the single-video player through HomeScreens
 * against a local AppServer, with a fresh install before each test. COURSE names a course on the
 * local server, and FREE and LOCKED are its first two section ids, built from it. The tests tap
 * rows and cards by their text and read the next started intent to check gating: phone log-in with
 * no user, the media url for a free section, and the VIP screen for a locked one. They also cover
 * switching textbooks in the picker, the back key, favouriting a course, and a single video that
 * plays once the server marks the user as VIP.
 */
package com.fenvorix.spk.ui.aty;

import static com.fenvorix.spk.ui.aty.HomeScreens.await;
import static com.fenvorix.spk.ui.aty.HomeScreens.find;
import static com.fenvorix.spk.ui.aty.HomeScreens.open;
import static com.fenvorix.spk.ui.aty.HomeScreens.started;
import static com.fenvorix.spk.ui.aty.HomeScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.TestSupport;
import com.fenvorix.spk.login_mobile.LoginByPhoneActivity;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.ui.video_play.ChapterPickActivity;
import com.fenvorix.spk.ui.video_play.VideoModeActivity;
import com.fenvorix.spk.ui.video_play.VideoPlayActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;

/** H4-H6: chapter picker, course player and single video: a free section plays, a VIP one leads to the VIP screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class VideoScreensTest {

    static AppServer server;
    static final String COURSE = "8-3-101-1";
    /**
     * Section ids are the course id plus a suffix: FREE is 8-3-101-1-u1-s1 and LOCKED is
     * 8-3-101-1-u1-s2. The expected media urls end in these ids.
     */
    static final String FREE = COURSE + "-u1-s1";
    static final String LOCKED = COURSE + "-u1-s2";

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

    static ChapterPickActivity openPicker() {
        // Opens the picker on COURSE, with the stage, grade, subject and version ids passed as
        // separate extras beside the textbook id and name.
        Intent intent = new Intent(App.instance, ChapterPickActivity.class).putExtra("textbookId", COURSE)
                .putExtra("textbookName", "人教版数学初二上册").putExtra("verId", "101").putExtra("xdID", "3")
                .putExtra("njID", "8").putExtra("kmID", "3");
        return (ChapterPickActivity) open(intent);
    }

    /** Taps the card of the picked section; the screen it opened. */
    static Intent playCard(ChapterPickActivity picker) {
        // Clicks the first card, which must already be laid out, then waits until HomeScreens
        // records a screen started from the picker and returns HomeScreens.lastStarted.
        RecyclerView cards = picker.findViewById(R.id.classes_list);
        cards.findViewHolderForAdapterPosition(0).itemView.performClick();
        await(picker, () -> HomeScreens.startedClassName(picker) != null);
        return HomeScreens.lastStarted;
    }

    @Test
    public void pickerPlaysAFreeSectionAndSendsALockedOneToVip() throws Exception {
        ChapterPickActivity picker = openPicker();
        // Tapping a section by its text selects it, and with no user its card leads to phone
        // log-in.
        tap(picker, "第1课时 导入");
        assertEquals(LoginByPhoneActivity.class.getName(), playCard(picker).getComponent().getClassName());
        TestSupport.logIn(server, "13900005555"); // logged in from the picker, then back to it
        Intent play = playCard(picker);
        assertEquals(VideoModeActivity.class.getName(), play.getComponent().getClassName());
        // Once the user is logged in, the free first section plays in VideoModeActivity with a url
        // built from its id.
        assertEquals("http://media.example/gankao/" + FREE + ".mp4", play.getStringExtra("play_url"));

        tap(picker, "第2课时 精讲");
        // The second section is locked, so its card opens the VIP screen.
        assertEquals(VipActivity.class.getName(), playCard(picker).getComponent().getClassName());
    }

    @Test
    public void pickerSwitchesTheTextbookByStageGradeAndVersion() throws Exception {
        SplashAd3ActivityTest.launch(true); // the app started: course service keys loaded
        TestSupport.logIn(server, "13900008888");
        ChapterPickActivity picker = openPicker();
        // Opening the panel and confirming at once, with nothing changed, must be refused with a
        // toast.
        picker.findViewById(R.id.section_choose).performClick();
        picker.findViewById(R.id.confirm_choose).performClick();
        assertEquals("请选择其他教材", TestSupport.toastText()); // nothing new picked

        // Stage, grade, textbook and version are picked in turn. The version filter relists the
        // textbooks, so the new one is awaited before it is read.
        tap(picker, "高中");
        tap(picker, "高二"); // 数学 is kept: its textbooks load under the given version
        tap(picker, "人教版数学高二下册");
        tap(picker, "北师大版");
        await(picker, () -> find(picker.getWindow().getDecorView(), "北师大版数学高二下册") != null);
        TextView chip = (TextView) find(picker.getWindow().getDecorView(), "北师大版数学高二下册"); // the whole name, not cut to one line
        // The chip shows the full name: no ellipsis, and more than one line allowed.
        assertTrue(chip.getEllipsize() == null && chip.getMaxLines() > 1);
        tap(picker, "北师大版数学高二下册");
        picker.findViewById(R.id.confirm_choose).performClick();
        // Confirming closes the panel and puts the chosen name in the title.
        assertEquals(View.GONE, picker.findViewById(R.id.course_choosing_group).getVisibility());
        assertEquals("北师大版数学高二下册", ((TextView) picker.findViewById(R.id.me_te)).getText().toString());
        String first = "http://media.example/gankao/11-3-102-2-u1-s1.mp4"; // its catalogue replaces the old one
        // playCard is retried inside await until the first card plays the new textbook's first
        // section, since the catalogue loads after the confirm.
        await(picker, () -> first.equals(playCard(picker).getStringExtra("play_url")));
    }

    @Test
    public void versionFilterAfterASubjectSwitchListsOnlyTheNewSubjectsTextbooks() throws Exception {
        SplashAd3ActivityTest.launch(true); // the app started: course service keys loaded
        ChapterPickActivity picker = openPicker();
        View panel = picker.getWindow().getDecorView();
        picker.findViewById(R.id.section_choose).performClick();
        // The panel first lists textbooks of 数学, the starting subject. After switching to 语文 and
        // filtering by version, only 语文 books of that version may show.
        await(picker, () -> find(panel, "人教版数学初二下册") != null); // the textbooks of 数学 are listed
        tap(picker, "语文");
        tap(picker, "北师大版");
        await(picker, () -> find(panel, "北师大版语文初二上册") != null);
        assertNull("a textbook of 数学 is listed", find(panel, "北师大版数学初二上册"));
    }

    @Test
    public void backKeyWithNoPanelOpenGoesToTheHomeScreen() {
        ChapterPickActivity picker = openPicker();
        // A back key down event with no panel open must finish the picker and start the main
        // screen.
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(picker.isFinishing());
        assertEquals(MainActivity.class.getName(), HomeScreens.startedClassName(picker));
    }

    @Test
    public void coursePlayerPlaysTheFreeSectionKeepsTheFavouriteAndGatesTheRest() throws Exception {
        UserEntity user = TestSupport.logIn(server, "13900006666");
        Intent intent = new Intent(App.instance, VideoModeActivity.class).putExtra("course_id", COURSE)
                .putExtra("section_id", FREE);
        VideoModeActivity player = (VideoModeActivity) open(intent);
        // The player's url list fills after the course loads, and its first url must be the
        // requested free section's media.
        await(player, () -> player.player.getmUrlList().size() > 0);
        assertEquals("http://media.example/gankao/" + FREE + ".mp4", player.player.getmUrlList().get(0));
        assertEquals("共7课时", player.lessonCountView.getText().toString());

        // Favouriting must show the success toast and store COURSE as the first favourite the
        // server holds for the user.
        player.favoriteButton.performClick();
        await(player, () -> "收藏成功".equals(TestSupport.toastText()));
        assertEquals(COURSE, server.gkbookFavorites(user.getId()).get(0));

        // Tapping the locked lesson inside the player opens the VIP screen.
        tap(player, "第2课时 精讲");
        assertEquals(VipActivity.class.getName(), started(player).getComponent().getClassName());
    }

    @Test
    public void singleVideoPlaysForVipOnly() throws Exception {
        SplashAd3ActivityTest.launch(true); // the app started: course service keys loaded
        UserEntity user = TestSupport.logIn(server, "13900007777");
        Intent intent = new Intent(App.instance, VideoPlayActivity.class).putExtra("course_id", COURSE)
                .putExtra("section_id", LOCKED).putExtra("mVideoTitle", "第2课时 精讲");
        VideoPlayActivity locked = (VideoPlayActivity) open(intent);
        // For a non-VIP user, the locked video shows the members-only dialog and loads no url.
        await(locked, () -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "! 该视频为会员专享") != null);
        assertTrue(locked.videoPlayer.getmUrlList().isEmpty());

        // After the server marks the user as VIP, a newly opened player with the same intent gets
        // the locked section's url.
        server.setVip(user.getId(), true);
        VideoPlayActivity vip = (VideoPlayActivity) open(intent);
        await(vip, () -> !vip.videoPlayer.getmUrlList().isEmpty());
        assertEquals("http://media.example/gankao/" + LOCKED + ".mp4", vip.videoPlayer.getmUrlList().get(0));
    }
}
