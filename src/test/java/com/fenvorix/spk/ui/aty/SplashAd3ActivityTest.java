/*
 * Launches the splash screen against a local AppServer on a tall screen set by the config
 * qualifier, after HomeScreens.freshInstall resets the install before each test. launch builds the
 * splash, answers the agreement dialog when told to, waits for the splash to finish and returns
 * the screen it started. VideoScreensTest also calls launch to get the app's start-up work done.
 * The tests check what agreeing stores: trial counters, switches and the API key id. They also
 * check that device activation reaches the server once, what declining leaves unset, and that
 * returning from an agreement page keeps the dialog up until it is answered.
 */
package com.fenvorix.spk.ui.aty;

import static com.fenvorix.spk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.utils.PrefsUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import api.ApiConstants;
import server.AppServer;

/** S1, S2: first launch asks for the agreement and links its pages; every launch reads the switches and keys, then opens the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class SplashAd3ActivityTest {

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

    /** Launches the splash, answers the agreement when asked, and returns the screen it opened. */
    static Intent launch(Boolean agree) {
        // An agree of null means no dialog is expected and nothing is clicked, true presses
        // confirm and false presses cancel. The started intent is read only after the splash
        // finishes, so it is the screen the splash went on to.
        SplashAd3Activity splash = Robolectric.buildActivity(SplashAd3Activity.class).setup().get();
        if (agree != null) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(agree ? R.id.btn_confirm : R.id.btn_cancel).performClick();
        }
        waitFor(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstLaunchAgreeSeedsTheTrialsThenOpensMainAndActivatesTheDeviceOnce() {
        // The activation count before the launch: the first launch must add exactly one entry, and
        // the second must add none.
        int activations = server.activations().size();
        Intent main = launch(true);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Agreeing seeds the trial counters: 5 for TRY_NUMB, 2 for questions and 3 for poems.
        assertEquals(5, PrefsUtils.getInt2(App.instance, "TRY_NUMB"));
        assertEquals(2, PrefsUtils.getInt2(App.instance, "QUESTION_TRY_NUMB"));
        assertEquals(3, PrefsUtils.getInt2(App.instance, "POETRY_TRY_NUMB"));
        assertTrue(PrefsUtils.getBoolean2(App.instance, "ai_help_study_show"));
        assertTrue(PrefsUtils.getBoolean2(App.instance, "PREFERENCE_OPEN_ADV"));
        assertEquals("gk-local-id", ApiConstants.apiKeyId);
        // Activation is sent in the background, so the stored flag is awaited before the server
        // count is compared.
        waitFor(() -> PrefsUtils.getBoolean2(App.instance, "isPutActivate"));
        assertEquals(activations + 1, server.activations().size());

        // the next launch asks nothing and activates no more
        assertEquals(MainActivity.class.getName(), launch(null).getComponent().getClassName());
        assertEquals(activations + 1, server.activations().size());
    }

    @Test
    public void linksOpenTheAgreementPagesAndDeclineOpensMainAndAsksAgainNextLaunch() throws Exception {
        SplashAd3Activity splash = Robolectric.buildActivity(SplashAd3Activity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.user_agreement).performClick();
        // Each link starts a screen whose url is fetched here to check that it serves the right
        // page, and the dialog stays open for the next link.
        assertTrue(AccountTests.get(shadowOf(splash).getNextStartedActivity().getStringExtra("url")).contains("<title>用户协议</title>"));
        dialog.findViewById(R.id.user_privacy).performClick();
        assertTrue(AccountTests.get(shadowOf(splash).getNextStartedActivity().getStringExtra("url")).contains("<title>隐私政策</title>"));
        dialog.findViewById(R.id.btn_cancel).performClick();
        waitFor(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Declining still opens the main screen but stores no agreement and no trial count.
        // TRY_NUMB reads -1, as for a key never set, so the next launch asks again and agreeing
        // then stores the flag.
        assertFalse(PrefsUtils.getBoolean2(App.instance, "isAgreement"));
        assertEquals(-1, PrefsUtils.getInt2(App.instance, "TRY_NUMB"));
        launch(true);
        assertTrue(PrefsUtils.getBoolean2(App.instance, "isAgreement"));
    }

    @Test
    public void comingBackFromTheAgreementPageStillAsksForTheAgreement() {
        ActivityController<SplashAd3Activity> controller = Robolectric.buildActivity(SplashAd3Activity.class).setup();
        SplashAd3Activity splash = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.user_agreement).performClick();
        assertEquals(WebActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Moves the splash through the lifecycle it goes through when the user returns from the
        // web page.
        controller.pause().stop().restart().start().resume(); // back from the page
        long end = System.currentTimeMillis() + 2000; // the dialog is read for a while
        // Waits up to about 2000 ms for the splash to go on by itself. It ends early only if the
        // splash finishes, which the next assert treats as a failure.
        waitFor(() -> splash.isFinishing() || System.currentTimeMillis() > end);
        assertFalse("the splash went on without the agreement", splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The same dialog must still be showing, and confirming it now lets the splash open the
        // main screen.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_confirm).performClick();
        waitFor(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
