/*
 * Tests the poet detail screen and the works screen it opens, against a class-wide AppServer, with
 * App caches reloaded before each test. hotPoets builds the poetry home, waits for its child
 * fragments, then waits for the hot tab's nine poet chips. Tapping a chip starts PoetDesActivity
 * with a PoetBean extra, or VipActivity when POETRY_TRY_NUMB is 0. Detail screens are also built
 * directly from a hand-made PoetBean, to check the VIP dialog shown without tries and that logging
 * in on a loaded poet does not duplicate appreciation rows.
 */
package com.fenvorix.spk.ui.aty;

import static com.fenvorix.spk.TestSupport.click;
import static com.fenvorix.spk.ui.aty.PoetryTests.child;
import static com.fenvorix.spk.ui.aty.PoetryTests.count;
import static com.fenvorix.spk.ui.aty.PoetryTests.next;
import static com.fenvorix.spk.ui.aty.PoetryTests.poetryTries;
import static com.fenvorix.spk.ui.aty.PoetryTests.settle;
import static com.fenvorix.spk.ui.aty.PoetryTests.tap;
import static com.fenvorix.spk.ui.aty.PoetryTests.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import app.dialog.ImageChoiceDialog;
import app.fragment.HotPoetryFragment;
import app.fragment.PoetryFragment;

import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.TestSupport;
import com.fenvorix.spk.model.PoetBean;
import com.fenvorix.spk.utils.PrefsUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import server.AppServer;

/** P4 poet detail: biography, appreciations, the poet's works; a view spends one try, then VIP. */
@RunWith(RobolectricTestRunner.class)
public class PoetDesActivityTest {

    static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = AppServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void loggedOut() {
        // Runs before every test so each starts from freshly reloaded caches.
        App.reloadAllCaches();
    }

    /** The poetry home's hot tab, its poets shown. */
    private static HotPoetryFragment hotPoets() {
        PoetryActivity screen = Robolectric.buildActivity(PoetryActivity.class).setup().get();
        PoetryFragment home = (PoetryFragment) screen.getSupportFragmentManager().getFragments().get(0);
        // At least four child fragments must exist before the hot one is looked up, and its chips
        // are counted only after that.
        settle(() -> home.getChildFragmentManager().getFragments().size() >= 4);
        HotPoetryFragment hot = child(home, HotPoetryFragment.class);
        settle(() -> count(hot.rootView, R.id.rtv_PoetType) == 9);
        return hot;
    }

    @Test
    public void aPoetShowsBiographyAndAppreciationsAndOpensTheirWorks() throws Exception {
        PoetryTests.newUser(server, "13700003001");
        HotPoetryFragment hot = hotPoets();
        tap(PoetryTests.view(hot.rootView, R.id.rtv_PoetType), "李白");
        // next checks that the started activity is PoetDesActivity and returns its intent; the
        // PoetBean extra carries the poet's id.
        Intent intent = next(hot.getActivity(), PoetDesActivity.class);
        assertEquals("a5", ((PoetBean) intent.getParcelableExtra("Poet_Bean")).getId());

        PoetDesActivity poet = Robolectric.buildActivity(PoetDesActivity.class, intent).setup().get();
        settle(() -> poet.loadingView.getVisibility() == View.GONE);
        assertEquals("李白", poet.authorNameText.getText().toString());
        assertTrue(poet.introText.getText().toString().contains("诗仙"));
        assertEquals(View.VISIBLE, poet.voiceButton.getVisibility());
        assertTrue(texts(poet.recyclerView).containsAll(Arrays.asList("人物生平", "代表作品")));
        // After the detail has loaded, poetryTries must read 2.
        assertEquals(2, poetryTries());

        click(poet.contentView, R.id.btn_works);
        // The works button's intent builds PoetWorksActivity, whose four titles must come in this
        // order.
        PoetWorksActivity works = Robolectric.buildActivity(PoetWorksActivity.class, next(poet, PoetWorksActivity.class))
                .setup().get();
        settle(() -> texts(works.recyclerView).size() == 4);
        assertEquals(Arrays.asList("静夜思", "望庐山瀑布", "赠汪伦", "黄鹤楼送孟浩然之广陵"), texts(works.recyclerView));
    }

    @Test
    public void withoutTriesAPoetOpensTheVipScreenOrTheVipDialog() throws Exception {
        PoetryTests.newUser(server, "13700003002");
        // Set before the home is built, so the chip tap goes to VipActivity.
        PrefsUtils.putInt2(App.instance, "POETRY_TRY_NUMB", 0);
        HotPoetryFragment hot = hotPoets();
        tap(PoetryTests.view(hot.rootView, R.id.rtv_PoetType), "杜甫");
        next(hot.getActivity(), VipActivity.class);

        PoetBean poetBean = new PoetBean();
        poetBean.setId("a6");
        poetBean.setAuthorName("杜甫");
        Intent intent = new Intent(hot.getActivity(), PoetDesActivity.class).putExtra("Poet_Bean", poetBean);
        // Built directly with no tries left, the detail shows an ImageChoiceDialog, keeps its
        // loading view visible and holds no appreciations.
        PoetDesActivity poet = Robolectric.buildActivity(PoetDesActivity.class, intent).setup().get();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ImageChoiceDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, poet.loadingView.getVisibility());
        assertEquals(0, poet.appreciates.size());
    }

    @Test
    public void loggingInOnALoadedPoetShowsEachAppreciationOnce() throws Exception {
        // Three tries and no user: the poet loads while logged out, and one "人物生平" row is counted
        // before and after logInAndAwaitReload, so the reload must not append a second copy.
        PrefsUtils.putInt2(App.instance, "POETRY_TRY_NUMB", 3);
        PoetBean poetBean = new PoetBean();
        poetBean.setId("a5");
        poetBean.setAuthorName("李白");
        Intent intent = new Intent(App.instance, PoetDesActivity.class).putExtra("Poet_Bean", poetBean);
        PoetDesActivity poet = Robolectric.buildActivity(PoetDesActivity.class, intent).setup().get();
        settle(() -> poet.loadingView.getVisibility() == View.GONE);
        assertEquals(1, Collections.frequency(texts(poet.recyclerView), "人物生平"));
        PoetryTests.logInAndAwaitReload(poet.recyclerView, TestSupport.logIn(server, "13700003003"));
        assertEquals(1, Collections.frequency(texts(poet.recyclerView), "人物生平"));
    }
}
