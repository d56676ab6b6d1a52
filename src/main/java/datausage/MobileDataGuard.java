package datausage;

import android.os.Handler;
import android.os.Looper;

/**
 * Asked before a video loads over the network. The app has no setting that forbids playback over mobile data, so
 * every check passes; the answer comes on the main thread after the caller's current step.
 */
public final class MobileDataGuard {

    public interface Callback {
        void onResult(boolean allowed);
    }

    public static void check(Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(true));
    }
}
