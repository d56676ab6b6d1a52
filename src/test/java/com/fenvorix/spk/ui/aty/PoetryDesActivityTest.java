/*
 * Tests the poem detail screen: its text and translation toggle, likes, voice playback, reloading
 * after a login, and the trial count that sends readers to the VIP screen. Each test clears the
 * app caches and opens PoetryDesActivity by a poem id through open; most tests first log in a user
 * whose trial counters are seeded. loaded then waits until the loading view is gone. The tests
 * read state back from the server with direct POSTs and read the trial counters from preferences,
 * so each check covers what the screen stored as well as what it showed.
 */
package com.fenvorix.spk.ui.aty;

import static com.fenvorix.spk.TestSupport.click;
import static com.fenvorix.spk.ui.aty.PoetryTests.next;
import static com.fenvorix.spk.ui.aty.PoetryTests.poetryTries;
import static com.fenvorix.spk.ui.aty.PoetryTests.settle;
import static com.fenvorix.spk.ui.aty.PoetryTests.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import app.dialog.ImageChoiceDialog;

import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.TestSupport;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.utils.PrefsUtils;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;

import server.AppServer;

/** P3 poem detail: text, translation / notes, like and favourite, audio; one view spends one try, then VIP. */
@RunWith(RobolectricTestRunner.class)
public class PoetryDesActivityTest {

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
    public void loggedOut() {
        App.reloadAllCaches();
    }

    /** Opens a poem as PoetWorksActivity, WorksActivity and the searches do: by its id. */
    private static PoetryDesActivity open(String poemId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PoetryDesActivity.class).putExtra("poetry_des_id", poemId);
        // Only the poem id is passed; the screen loads everything else from the server.
        return Robolectric.buildActivity(PoetryDesActivity.class, intent).setup().get();
    }

    private static void loaded(PoetryDesActivity poem) {
        // The loading view is hidden once the poem is bound; the VIP test below shows that it
        // stays visible when the trial gate stops the load.
        settle(() -> poem.loadingView.getVisibility() == View.GONE);
    }

    @Test
    public void aPoemShowsItsTextAndTranslationAndSpendsOneTry() throws Exception {
        PoetryTests.newUser(server, "13700002001");
        PoetryDesActivity poem = open("p1");
        loaded(poem);
        assertEquals("静夜思", poem.titleText.getText().toString());
        assertEquals("李白 〔唐〕", poem.authorText.getText().toString());
        assertTrue(poem.contentText.getText().toString().startsWith("床前明月光，疑是地上霜。"));
        assertTrue(texts(poem.poetLayout).contains("李白"));
        // The user was seeded with 3 poetry tries, so one view leaves 2; the general counter keeps
        // its seeded 5.
        assertEquals(2, poetryTries());
        assertEquals(5, PrefsUtils.getInt2(App.instance, "TRY_NUMB"));

        // The translation button toggles: the first tap shows the translation and the second
        // brings back the poem text.
        click(poem.contentView, R.id.btn_tab_yi);
        assertTrue(poem.contentText.getText().toString().startsWith("明亮的月光洒在窗户纸上"));
        click(poem.contentView, R.id.btn_tab_yi);
        assertTrue(poem.contentText.getText().toString().startsWith("床前明月光"));
    }

    @Test
    public void likeIsStoredOnTheServerAndTheVoicePlays() throws Exception {
        UserEntity user = PoetryTests.newUser(server, "13700002002");
        PoetryDesActivity poem = open("p12");
        loaded(poem);
        assertFalse(poem.likeButton.isSelected());
        click(poem.contentView, R.id.btn_like);
        // The button turns selected only after the server replies, so the test waits for it.
        settle(poem.likeButton::isSelected);
        assertEquals("收藏成功", TestSupport.toastText());
        JsonObject list = PoetryTests.post(server, "poetry/u/collectList", "uid", user.getId(), "pageNo", "1");
        // Reads the user's favourites back from the server to show that the like was stored and
        // not only displayed.
        assertEquals("p12", list.getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject().get("contentId").getAsString());

        String voice = server.url() + "/media.example/poetry/voice/p12.wav";
        // Gives the shadow media player a duration of 3000 ms for the voice URL, so preparing
        // succeeds and the duration reads "00:03".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 10));
        assertEquals(View.VISIBLE, poem.titlePlayButton.getVisibility());
        click(poem.contentView, R.id.iv_play_voice);
        settle(() -> poem.playing);
        assertEquals(View.VISIBLE, poem.voiceLayout.getVisibility());
        assertTrue(poem.mediaPlayer.isPlaying());
        assertEquals("00:03", poem.voiceDurationText.getText().toString());
        // Pressing the bar's play control while the voice plays stops playback.
        click(poem.contentView, R.id.tv_play);
        assertFalse(poem.mediaPlayer.isPlaying());
    }

    @Test
    public void loggingInOnALoadedPoemShowsEachAppreciationOnce() throws Exception {
        // A reader who is not logged in but has three tries, so the poem loads before the login.
        PrefsUtils.putInt2(App.instance, "POETRY_TRY_NUMB", 3);
        PoetryDesActivity poem = open("p1");
        loaded(poem);
        assertEquals(1, Collections.frequency(texts(poem.appreciateList), "赏析"));
        // The login is posted on EventBus, and the screen loads its appreciation list again; the
        // reloaded rows must replace the old ones, not be added after them.
        PoetryTests.logInAndAwaitReload(poem.appreciateList, TestSupport.logIn(server, "13700002004"));
        assertEquals(1, Collections.frequency(texts(poem.appreciateList), "赏析"));
    }

    @Test
    public void aFreshUserReadsThreePoemsFreeThenTheFourthAsksForVip() throws Exception {
        UserEntity user = PoetryTests.newUser(server, "13700002003");
        // Each of the three views spends one of the three seeded tries.
        for (String id : new String[]{"p1", "p2", "p3"}) {
            loaded(open(id));
        }
        assertEquals(0, poetryTries());

        PoetryDesActivity fourth = open("p4");
        // With no tries left, the screen shows a choice dialog instead of the poem, and the
        // dialog's first choice leads to the VIP screen.
        ImageChoiceDialog dialog = (ImageChoiceDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, fourth.loadingView.getVisibility());
        dialog.findViewById(R.id.iv_choice_first).performClick();
        next(fourth, VipActivity.class);

        // Makes the user VIP on the server and refreshes the stored user; the same poem then opens
        // and no try is spent.
        PoetryTests.becomeVip(server, user);
        PoetryDesActivity asVip = open("p4");
        loaded(asVip);
        assertEquals("黄鹤楼送孟浩然之广陵", asVip.titleText.getText().toString());
        assertEquals(0, poetryTries());
    }
}
