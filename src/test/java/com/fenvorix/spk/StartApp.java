/*
 * A single Robolectric test used as a launcher. It starts the local AppServer, goes from the
 * splash screen through the agreement dialog to MainActivity, then selects each bottom tab in turn
 * and prints the visible texts of its fragment. texts and collect flatten a view tree into
 * bracketed strings in depth-first order, so the output follows the on-screen order of the views.
 */
package com.fenvorix.spk;

import static com.fenvorix.spk.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvorix.spk.ui.aty.MainActivity;
import com.fenvorix.spk.ui.aty.SplashAd3Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.AppServer;

/**
 * The start: runs the app on the server replacement, launches SplashAd3Activity, agrees to the first-run agreement
 * and prints what the main screen shows. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class StartApp {

    @Test
    public void start() {
        // Started inside the test and stopped in finally, so a failure at any step still releases
        // the server.
        AppServer server = AppServer.start();
        try {
            System.out.println("server replacement: " + server.url());
            SplashAd3Activity splash = Robolectric.buildActivity(SplashAd3Activity.class).setup().get();
            // The latest dialog after setup is the first-run agreement; confirming it lets the
            // splash continue to the next screen.
            Dialog agreement = ShadowDialog.getLatestDialog();
            System.out.println("first launch, agreement dialog: " + texts(agreement.getWindow().getDecorView()));
            agreement.findViewById(R.id.btn_confirm).performClick();
            waitFor(splash::isFinishing);
            // The splash's own started intent is used to build MainActivity, so the main screen
            // receives the same extras.
            Intent next = shadowOf(splash).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // Advances the main looper by two seconds so that posted and delayed work, including
            // loaded responses, runs before the screen is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            System.out.println("main screen, bottom tabs: " + texts(main.navigationView));
            for (int i = 0; i < main.fragments.size(); i++) {
                // Selecting a tab and idling one second lets its fragment create its view and load
                // data; until then getView may be null, and collect skips null.
                main.navigationController.setSelect(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                System.out.println("tab " + (i + 1) + " (" + main.fragments.get(i).getClass().getSimpleName() + "): "
                        + texts(main.fragments.get(i).getView()));
            }
        } finally {
            server.stop();
        }
    }

    /** The shown texts under the view, in order. */
    static String texts(View view) {
        StringBuilder s = new StringBuilder();
        collect(view, s);
        // trim drops the leading space of the first " [" entry.
        return s.toString().trim();
    }

    private static void collect(View view, StringBuilder s) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so text inside
        // hidden containers is not printed.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty TextView falls back to its hint, so empty input fields still print their
            // placeholder; for example, an empty field with hint "Search" prints [Search].
            if (text.length() == 0) {
                text = ((TextView) view).getHint() == null ? "" : ((TextView) view).getHint();
            }
            if (text.length() > 0) {
                // Newlines are replaced with spaces so each text stays on the single printed line.
                s.append(" [").append(text.toString().replace('\n', ' ')).append(']');
            }
        }
        // Children are visited in index order before moving to the next sibling, which gives
        // depth-first document order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), s);
            }
        }
    }
}
