// Stand-in for the pay SDK behind ga.PayUtils (not served): takes no money and always answers unpaid, on the UI thread.
package ga;

import android.app.Activity;

public class PayUtils {

    public interface PayCallback {
        void onPayFailed(String msg);

        void onPaySucceeded(String orderInfo);
    }

    /** No payment channel exists here, so every order is reported as not paid. */
    public static void pay(Activity activity, String orderInfo, final PayCallback callback) {
        activity.runOnUiThread(() -> callback.onPayFailed("支付未完成：当前环境不支持支付宝支付"));
    }
}
