package com.fenvorix.spk.ui.aty;

import static com.fenvorix.spk.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvorix.spk.App;
import com.fenvorix.spk.utils.PrefsUtils;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Start, main screen and home as a user reaches them: through the splash, with the screen laid out. */
final class HomeScreens {

    private HomeScreens() {
    }

    /** A fresh install: PrefsUtils keeps one SharedPreferences for the process, so it is emptied per test. */
    static void freshInstall() {
        PrefsUtils.getPrefs(App.instance).edit().clear().commit();
        App.reloadAllCaches();
    }

    /** The main screen, opened by the splash (the agreement accepted on the first launch). */
    static MainActivity openMain() {
        Intent intent = SplashAd3ActivityTest.launch(PrefsUtils.getBoolean2(App.instance, "isAgreement") ? null : true);
        return (MainActivity) open(intent);
    }

    /** Starts the activity of the intent and lays it out. */
    static Activity open(Intent intent) {
        Activity activity = Robolectric.buildActivity(startedClass(intent), intent).setup().get();
        frame(activity);
        return activity;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> startedClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** One frame (the window lays itself out on the screen of the test's qualifiers), then what is due. */
    static void frame(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Waits, frame by frame, until the condition holds. */
    static void await(Activity activity, BooleanSupplier condition) {
        waitFor(() -> {
            frame(activity);
            return condition.getAsBoolean();
        });
    }

    /** The shown view under root whose text is text, or null. */
    static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View hit = find(((ViewGroup) root).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** Clicks the shown view with the text (or its clickable parent) once the screen shows it. */
    static void tap(Activity activity, String text) {
        tap(activity, activity.getWindow().getDecorView(), text);
    }

    /** Clicks the shown view under root with the text (or its clickable parent) once it is there. */
    static void tap(Activity activity, View root, String text) {
        await(activity, () -> find(root, text) != null);
        View view = find(root, text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        frame(activity);
    }

    /** The activity the given one started next. */
    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static Intent lastStarted;

    /** The class name of the activity the given one started next (kept in lastStarted), or null. */
    static String startedClassName(Activity activity) {
        lastStarted = started(activity);
        return lastStarted == null ? null : lastStarted.getComponent().getClassName();
    }
}
