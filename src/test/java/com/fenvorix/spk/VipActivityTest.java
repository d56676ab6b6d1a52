/*
 * Tests the VIP screen against a local app server that is started once and shared by every test in
 * the class. Each test opens VipActivity through Robolectric and waits until its plan list has
 * filled from the server. It then checks one of three things: the plans shown, the result of
 * paying, or what the back key does. The pay test logs a user in before opening the screen, so the
 * activity sees a stored user.
 */
package com.fenvorix.spk;

import static com.fenvorix.spk.TestSupport.click;
import static com.fenvorix.spk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.CountdownDialog;

import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.ui.aty.VipActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import server.AppServer;

/** V1: the VIP screen lists the server's plans, paying answers unpaid, back shows the retention dialog. */
@RunWith(RobolectricTestRunner.class)
public class VipActivityTest {

    /**
     * Started before the first test and stopped after the last, so orders and users from one test
     * stay on the server for the next.
     */
    static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = AppServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private VipActivity openWithPlans() {
        // Plans load off the main thread, so the adapter is empty right after setup; waitFor keeps
        // idling the main looper until the first items arrive.
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        RecyclerView plans = vip.findViewById(R.id.recycler_view);
        waitFor(() -> plans.getAdapter().getItemCount() > 0);
        // Without a measure and layout pass the RecyclerView has no child views, and getChildAt(0)
        // below would return null; 1080 by 2000 gives room for the first rows.
        plans.measure(0, 0);
        plans.layout(0, 0, 1080, 2000);
        return vip;
    }

    @Test
    public void listsThePlansOfTheServer() {
        VipActivity vip = openWithPlans();
        RecyclerView plans = vip.findViewById(R.id.recycler_view);
        // The server offers four plans, and the first row's month label must match its first plan.
        assertEquals(4, plans.getAdapter().getItemCount());
        TextView first = plans.getChildAt(0).findViewById(R.id.tv_month);
        assertEquals("1个月会员", first.getText().toString());
    }

    @Test
    public void payingAnswersUnpaidAndTheUserStaysNonVip() throws Exception {
        UserEntity user = TestSupport.logIn(server, "13900003333");
        VipActivity vip = openWithPlans();
        click(vip.contentView, R.id.btn_pay_bottom);
        // The order reaches the server and the toast appears at different moments, so the wait
        // lasts until both have happened.
        waitFor(() -> !server.orders(user.getId()).isEmpty() && TestSupport.toastText() != null);

        List<Map<String, Object>> orders = server.orders(user.getId());
        assertEquals(1, orders.size());
        // The order is recorded but not paid; the toast text, the cached user's VIP flag and the
        // still-open screen must all agree.
        assertEquals(false, orders.get(0).get("paid"));
        assertTrue(TestSupport.toastText().startsWith("支付未完成"));
        assertFalse(App.getUserEntity().isVip());
        assertFalse(vip.isFinishing());
    }

    @Test
    public void backShowsTheCountdownRetentionDialog() {
        VipActivity vip = openWithPlans();
        // Lets at least 1.5 seconds of real time pass with the main looper idled throughout,
        // before back is pressed.
        long offerArrived = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > offerArrived);
        // onKeyDown is called directly, so only the activity's own key handling runs. The expected
        // result is a showing CountdownDialog instead of the screen closing.
        vip.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog() instanceof CountdownDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(vip.isFinishing());
    }
}
