/*
 * Covers the formula home, the category list with its group fragments, and a formula's detail
 * pages against a local AppServer. Its static helpers are also used by other test classes. settle
 * polls a condition while advancing the main looper's clock 50 ms per round. row finds the first
 * TextView showing a text by a depth-first walk, and tap climbs from that view to its list item
 * before clicking. Screens are chained by building each next activity from the recorded intent,
 * whose target class nextStarted checks.
 */
package com.fenvorix.spk.ui.aty;

import static com.fenvorix.spk.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.fragment.FormulaGnFragment;
import app.fragment.WebFragment;

import com.fenvorix.spk.R;
import com.fenvorix.spk.TestSupport;
import com.fenvorix.spk.login_mobile.LoginByPhoneActivity;
import com.fenvorix.spk.model.FormulaNjBean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.AppServer;

/** F1–F3: formula home, categories with their formula groups, a formula's page. */
@RunWith(RobolectricTestRunner.class)
public class FormulaActivityTest {

    static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = AppServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Waits for the server while the main looper runs with its clock moving (layout passes, animations). */
    static void settle(BooleanSupplier condition) {
        // Each poll idles the looper through 50 ms of simulated time, so posted and delayed work
        // such as layout passes and animations runs between checks while waitFor waits for the
        // server.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    static Intent nextStarted(Activity from, Class<?> expected) {
        // Consumes the oldest recorded start and fails the test if that start targets a different
        // class.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The row of a list (or its nested lists) that shows the text. */
    static View row(View root, String text) {
        // The whole text must match exactly; a partial match does not count.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            // Children are searched in order, depth first, so the first match in that order wins;
            // null means no view shows the text.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the list item (or plain view) that shows the text. */
    static void tap(View root, String text) {
        View v = row(root, text);
        // Climbs while the parent is a View. The first ancestor whose parent is a RecyclerView is
        // the list item, and that item is clicked. If no such ancestor exists, the matched view
        // itself is clicked.
        for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
            if (p.getParent() instanceof RecyclerView) {
                v = p;
                break;
            }
        }
        v.performClick();
    }

    private FormulaListActivity openJuniorFormulas() {
        // The intent the home screen would send for the junior stage, with its stage id and title
        // as extras.
        Intent intent = new Intent().putExtra("pId", "2a138ef509694352b6689d756b7b7ba8").putExtra("title_t", "初中公式");
        // setClass needs a Context, and the Robolectric application supplies one.
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), FormulaListActivity.class);
        FormulaListActivity list = Robolectric.buildActivity(FormulaListActivity.class, intent).setup().get();
        // tabTitles stays null until the categories arrive from the server.
        settle(() -> list.tabTitles != null);
        return list;
    }

    @Test
    public void homeShowsTheStagesAndOpensThemAndTheEssaysAfterLogin() throws Exception {
        FormulaActivity home = Robolectric.buildActivity(FormulaActivity.class).setup().get();
        // The gaokao button's visibility is the sign that the home screen has finished loading its
        // stages.
        settle(() -> home.findViewById(R.id.gaokao_button).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.senior_button).getVisibility());

        click(home.contentView, R.id.primary_button);
        Intent primary = nextStarted(home, FormulaListActivity.class);
        FormulaListActivity list = Robolectric.buildActivity(FormulaListActivity.class, primary).setup().get();
        settle(() -> list.tabTitles != null);
        assertEquals("小学公式", list.titleText.getText().toString());
        assertEquals("小学数学", list.categoryText.getText().toString());
        assertEquals("图形与几何", list.tabTitles[0]);

        // While logged out, the essays button leads to phone login; after logging in, the same
        // button opens the essays.
        click(home.contentView, R.id.gaokao_button);
        nextStarted(home, LoginByPhoneActivity.class);
        TestSupport.logIn(server, "13900005001");
        click(home.contentView, R.id.gaokao_button);
        nextStarted(home, CompositionActivity.class);
    }

    @Test
    public void categoriesShowFormulaGroupsAndThePickerSwitchesCategory() {
        FormulaListActivity list = openJuniorFormulas();
        assertEquals("初中数学", list.categoryText.getText().toString());
        assertEquals("代数", list.tabTitles[0]);
        RecyclerView groups = ((FormulaGnFragment) list.fragments.get(0)).recyclerView;
        settle(() -> row(groups, "乘法公式") != null);
        // Tapping a group expands it, and its formulas appear only after they load, hence the
        // second wait.
        tap(groups, "乘法公式");
        settle(() -> row(groups, "完全平方公式") != null);
        tap(groups, "完全平方公式");
        Intent details = nextStarted(list, FormulaDetailsActivity.class);
        assertEquals("乘法公式", ((FormulaNjBean) details.getParcelableExtra("Formula_GnBean")).getCname());
        // The details intent carries the tapped group and the formula's index within it, 1 here.
        assertEquals(1, details.getIntExtra("pos", -1));

        // The category picker is a dialog. Choosing 有机化学 switches the category to junior chemistry
        // and moves the pager to tab 1.
        click(list.contentView, R.id.category_text);
        Dialog picker = ShadowDialog.getLatestDialog();
        tap(picker.findViewById(R.id.category_container), "有机化学");
        settle(() -> "初中化学".equals(list.categoryText.getText().toString()));
        assertEquals(1, list.viewPager.getCurrentItem());
        FormulaGnFragment empty = (FormulaGnFragment) list.fragments.get(1);
        // That category's fragment has no groups, so its empty layout shows once the view exists.
        settle(() -> empty.emptyLayout != null && empty.emptyLayout.getVisibility() == View.VISIBLE);
        assertEquals("暂无数据", empty.emptyText.getText().toString());
    }

    @Test
    public void detailsShowTheTappedFormulaPageFromTheServer() throws Exception {
        FormulaListActivity list = openJuniorFormulas();
        RecyclerView groups = ((FormulaGnFragment) list.fragments.get(0)).recyclerView;
        settle(() -> row(groups, "乘法公式") != null);
        tap(groups, "乘法公式");
        settle(() -> row(groups, "完全平方公式") != null);
        tap(groups, "完全平方公式");

        FormulaDetailsActivity details = Robolectric.buildActivity(FormulaDetailsActivity.class,
                nextStarted(list, FormulaDetailsActivity.class)).setup().get();
        ViewPager pages = details.viewPager;
        // The pager has two pages and opens at the tapped index 1.
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        // getItem returns the adapter's fragment for that position. Its WebView is added to
        // web_container only after the view is created, hence the wait.
        WebFragment page = (WebFragment) ((app.adapter.FragmentTabAdapter) pages.getAdapter()).getItem(1);
        settle(() -> page.rootView != null && ((ViewGroup) page.rootView.findViewById(R.id.web_container)).getChildCount() > 0);
        WebView web = (WebView) ((ViewGroup) page.rootView.findViewById(R.id.web_container)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page loads from the formulaInfo endpoint, with the formula's id as the query.
        assertEquals(server.url() + "/api.formula.example/appManage/app/formula/u/formulaInfo?id=j-f-cf2", url);
        // The shadow WebView renders nothing, so the HTML is fetched to check the formula's text.
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            String html = response.body().string();
            assertTrue(html.contains("完全平方公式") && html.contains("(a ± b)² = a² ± 2ab + b²"));
        }
    }
}
