/*
 * Every overload funnels into show(CharSequence), which drops empty text and posts to the main
 * thread when called elsewhere. showNow keeps the single static Toast reference so that the next
 * call can cancel it.
 */
package toast;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenvorix.spk.App;

/**
 * 全局 Toast：可在任意线程调用，显示在主线程，新的提示替换上一条。
 */
public class ToastUtils {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static Toast toast;

    /**
     * Resolves the string through App.instance, so App.instance must already be set before the
     * first call.
     */
    public static void show(int resId) {
        show(App.instance.getString(resId));
    }

    public static void show(CharSequence text) {
        // Null or empty text shows nothing, not even an empty toast.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(text);
        } else {
            mainHandler.post(() -> showNow(text));
        }
    }

    public static void showRes(int resId) {
        show(resId);
    }

    public static void showText(CharSequence text) {
        show(text);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showToast(CharSequence text) {
        show(text);
    }

    public static void showToastText(CharSequence text) {
        show(text);
    }

    private static void showNow(CharSequence text) {
        // Cancelling first means a rapid series of calls shows only the latest text instead of
        // queueing each one.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(App.instance, text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
