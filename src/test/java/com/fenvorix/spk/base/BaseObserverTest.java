/*
 * Drives BaseObserver's error handling directly, with no network call. Before each test a user
 * with id u7 is stored and the App caches are reloaded, and a LoginByPhoneActivity is opened as
 * the observer's screen. Each observer is an anonymous subclass that writes the shown message into
 * error and sets finished. The tests then call onError or onSubscribe with made-up failures and
 * read those fields, the next started activity and the cached user.
 */
package com.fenvorix.spk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.fenvorix.spk.App;
import com.fenvorix.spk.login_mobile.LoginByPhoneActivity;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.utils.PrefsUtils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.SocketTimeoutException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/** BaseObserver's error branches: HTTP 401 logs out, other failures reach showError with a reason. */
@RunWith(RobolectricTestRunner.class)
public class BaseObserverTest {

    /**
     * Every observer from observer() writes into these same fields, so a later call overwrites
     * error. A null error means showError never ran in that test.
     */
    private LoginByPhoneActivity screen;
    private String error;
    private boolean finished;

    @Before
    public void setUp() {
        // A known id lets the tests tell whether a failure logged the user out (id gone) or not
        // (still u7).
        PrefsUtils.putUserEntity(App.instance, new Gson().fromJson("{\"id\":\"u7\",\"uid\":\"u7\"}", UserEntity.class));
        // Reloads the caches so App.getUserEntity returns the user just written to prefs.
        App.reloadAllCaches();
        screen = Robolectric.buildActivity(LoginByPhoneActivity.class).setup().get();
    }

    private BaseObserver<BaseModel<String>> observer() {
        return new BaseObserver<BaseModel<String>>(screen) {
            @Override
            public void showError(String msg) {
                error = msg;
            }

            @Override
            public void onFinished() {
                finished = true;
            }

            @Override
            public void onSuccess(BaseModel<String> result) {
            }
        };
    }

    /**
     * Builds a Retrofit HttpException carrying the given status code and an empty text body.
     */
    private static HttpException http(int code) {
        return new HttpException(Response.error(code, ResponseBody.create(MediaType.get("text/plain"), "")));
    }

    @Test
    public void http401LogsOutAndOpensTheLogInScreen() {
        observer().onError(http(401));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginByPhoneActivity.class.getName(), next.getComponent().getClassName());
        // The ternary turns null into an empty string, so either a cleared or a null id counts as
        // logged out.
        assertEquals("", App.getUserEntity().getId() == null ? "" : App.getUserEntity().getId());
        assertNull(error);
    }

    @Test
    public void serverErrorsAndTimeoutsShowAReason() {
        // A 500 shows a server-busy message and still reaches onFinished. A timeout shows its own
        // message and leaves the user logged in as u7.
        observer().onError(http(500));
        assertEquals("服务器繁忙，请稍后重试", error);
        assertTrue(finished);
        observer().onError(new SocketTimeoutException());
        assertEquals("连接超时，请稍后重试", error);
        assertEquals("u7", App.getUserEntity().getId());
    }

    @Test
    public void withoutANetworkTheRequestIsCancelledWithAMessage() {
        ConnectivityManager cm = (ConnectivityManager) App.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app finds no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        BaseObserver<BaseModel<String>> observer = observer();
        // Subscribing without a network must call showError with an empty string. A later
        // IOException must produce the no-network message.
        observer.onSubscribe(io.reactivex.disposables.Disposables.empty());
        assertEquals("", error);
        observer().onError(new java.io.IOException());
        assertEquals("无法连接到网络，请检查网络连接！", error);
    }
}
