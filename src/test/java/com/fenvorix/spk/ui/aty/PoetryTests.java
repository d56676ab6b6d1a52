package com.fenvorix.spk.ui.aty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.App;
import com.fenvorix.spk.TestSupport;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.utils.PrefsUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.AppServer;

/** The poetry screens as a user meets them: a new install's trial counters, rows found by their text. */
final class PoetryTests {

    private PoetryTests() {
    }

    /** Waits for the server while the main looper runs with its clock moving (refresh animations, timers). */
    static void settle(BooleanSupplier condition) {
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** Posts the logged-in user on EventBus, as the login screens do, and waits until the list is filled again. */
    static void logInAndAwaitReload(RecyclerView list, UserEntity user) {
        AtomicInteger reloads = new AtomicInteger();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reloads.incrementAndGet();
            }
        });
        EventBus.getDefault().post(user);
        settle(() -> reloads.get() > 0);
    }

    /** A new user logged in on a new install: SplashAd3Activity has seeded the trial counters. */
    static UserEntity newUser(AppServer server, String phone) throws IOException {
        PrefsUtils.putInt2(App.instance, "TRY_NUMB", 5);
        PrefsUtils.putInt2(App.instance, "POETRY_TRY_NUMB", 3);
        return TestSupport.logIn(server, phone);
    }

    static int poetryTries() {
        return PrefsUtils.getInt2(App.instance, "POETRY_TRY_NUMB");
    }

    /** Makes the user VIP on the server and refreshes the stored user as the VIP screen does after paying. */
    static void becomeVip(AppServer server, UserEntity user) throws IOException {
        server.setVip(user.getId(), true);
        JsonObject info = post(server, "member/u/userInfo", "uid", user.getId());
        PrefsUtils.putUserEntity(App.instance, new Gson().fromJson(info.get("data"), UserEntity.class));
        App.reloadAllCaches();
    }

    /** POST app/<path> of the app server with form fields k1, v1, k2, v2 … */
    static JsonObject post(AppServer server, String path, String... fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder().url(server.url() + "/api.example/appManage/app/" + path)
                .post(form.build()).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return new Gson().fromJson(response.body().string(), JsonObject.class);
        }
    }

    static Intent next(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Lays the view out on a tall screen so every row of its lists is bound. */
    static View laidOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 8000);
        return view;
    }

    /** Waits until the pull-to-refresh has closed, as a user waits before pulling again or tapping. */
    static void idle(RefreshLayout refresh) {
        settle(() -> refresh.getState() == RefreshState.None);
    }

    /** The view of root with the id, root laid out first so that every list row is there. */
    static <T extends View> T view(View root, int id) {
        return laidOut(root).findViewById(id);
    }

    static int count(View root, int listId) {
        RecyclerView list = laidOut(root).findViewById(listId);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The texts of the shown TextViews under root, in layout order. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(laidOut(root), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps the list row that shows the text. */
    static void tap(View root, String text) {
        View view = find(laidOut(root), text);
        if (view == null) {
            throw new AssertionError("no row shows " + text);
        }
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
