/*
 * Checks the customer-service, feedback and share screens with Robolectric against a local
 * AppServer. Web pages are not rendered. The tests read the URL the shadow WebView last loaded and
 * fetch it themselves with OkHttp to check the server's content. For the feedback form they post
 * to that URL and read what the server stored. The share test registers a fake app-market activity
 * with the shadow package manager, so the screen has exactly one market to list, and installs no
 * WeChat package.
 */
package com.fenvorix.spk.ui.aty;

import static com.fenvorix.spk.TestSupport.click;
import static com.fenvorix.spk.TestSupport.toastText;
import static com.fenvorix.spk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.App;
import com.fenvorix.spk.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.AppServer;

/** A5: customer service (contacts, help pages), the feedback form, share / download the app. */
@RunWith(RobolectricTestRunner.class)
public class AccountWebPagesTest {

    static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = AppServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void customerServiceShowsContactsAndOpensAHelpPage() throws Exception {
        CustomerServiceActivity service = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        RecyclerView help = service.findViewById(R.id.rv_help);
        // The help list fills asynchronously from the server; waitFor blocks until its three
        // entries arrive.
        waitFor(() -> help.getAdapter().getItemCount() == 3);
        assertTrue(((TextView) service.findViewById(R.id.tv_service_contact)).getText().toString().contains("QQ：800012345"));

        // A manual measure and layout at a phone-sized 1080 by 1920 gives the RecyclerView child
        // views to click.
        help.measure(0, 0);
        help.layout(0, 0, 1080, 1920);
        help.getChildAt(0).performClick();
        // The help row starts WebActivity with the row's title as an extra, and that same intent
        // then builds the activity.
        Intent page = shadowOf(service).getNextStartedActivity();
        assertEquals("如何开通会员？", page.getStringExtra("title"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The shadow WebView only records the URL, so the page is fetched directly to check its
        // text.
        assertTrue(AccountTests.get(url).contains("开通会员"));
    }

    @Test
    public void feedbackFormIsLoadedAndKeepsWhatIsSent() throws Exception {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        String url = shadowOf((WebView) feedback.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals(server.url() + "/feedback.example/form", url);
        assertTrue(AccountTests.get(url).contains("<form"));

        // Posts the form fields the way the page would submit them; the response is closed unread.
        Request send = new Request.Builder().url(url).post(new FormBody.Builder().add("content", "视频卡顿").add("contact", "13400001111").build()).build();
        new OkHttpClient().newCall(send).execute().close();
        // Index 0 relies on no earlier test in this class having sent feedback, because the server
        // is shared across the class.
        Map<String, String> stored = server.feedback().get(0);
        assertEquals("视频卡顿", stored.get("content"));
    }

    @Test
    public void shareScreenListsMarketsAndSaysWhenWeChatIsMissing() {
        // A fake market activity that answers VIEW intents with the market scheme; both the
        // activity and its intent filter are registered so the share screen lists it.
        ActivityInfo market = new ActivityInfo();
        market.packageName = "com.example.market";
        market.name = "com.example.market.Details";
        market.nonLocalizedLabel = "示例应用市场";
        shadowOf(App.instance.getPackageManager()).addOrUpdateActivity(market);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("market");
        shadowOf(App.instance.getPackageManager())
                .addIntentFilterForActivity(new ComponentName(market.packageName, market.name), filter);

        DownloadAppActivity share = Robolectric.buildActivity(DownloadAppActivity.class).setup().get();
        click(share.contentView, R.id.tv_share_session);
        // No WeChat package is installed here, so sharing to a chat shows the missing-client
        // toast.
        assertEquals("您的设备未安装微信客户端", toastText());

        RecyclerView markets = share.findViewById(R.id.rv_market);
        markets.measure(0, 0);
        markets.layout(0, 0, 1080, 1920);
        assertEquals("示例应用市场", ((TextView) markets.getChildAt(0).findViewById(R.id.id_item_paper_tv_title)).getText().toString());
        markets.getChildAt(0).performClick();
        Intent open = shadowOf(share).getNextStartedActivity();
        // Clicking the market row opens the app's own details URI, addressed to that market's
        // package.
        assertEquals("market://details?id=com.fenvorix.spk", open.getDataString());
        assertEquals("com.example.market", open.getPackage());
    }
}
