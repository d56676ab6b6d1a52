/*
 * Walks the essay screens against a local AppServer: the year list and the paged essay list, an
 * essay's model texts, and the analysis and model essay pages, which need either a trial count or
 * VIP. Each test logs in a new phone, seeds the TRY_NUMB preference with the trial count it needs
 * and opens the essay home. It then follows buttons, building each next activity from the intent
 * the previous one recorded. The waiting, row-finding and tapping helpers come from
 * FormulaActivityTest, so settle also advances the main looper's clock.
 */
package com.fenvorix.spk.ui.aty;

import static com.fenvorix.spk.ui.aty.FormulaActivityTest.nextStarted;
import static com.fenvorix.spk.ui.aty.FormulaActivityTest.row;
import static com.fenvorix.spk.ui.aty.FormulaActivityTest.settle;
import static com.fenvorix.spk.ui.aty.FormulaActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import app.dialog.ImageChoiceDialog;

import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.TestSupport;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.utils.PrefsUtils;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.weavey.loading.lib.LoadingLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;

/** F4: gaokao essays by year (paged), model texts, analysis and model essay behind TRY_NUMB or VIP. */
@RunWith(RobolectricTestRunner.class)
public class CompositionActivityTest {

    static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = AppServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A logged-in user with the trial count the splash screen seeds, on the essays of the newest year. */
    private CompositionActivity openEssays(String phone, int tries) throws Exception {
        TestSupport.logIn(server, phone);
        // Trials live in preferences under TRY_NUMB. Opening an analysis with 1 left drops it to
        // 0, and a VIP opening a model essay leaves it unchanged.
        PrefsUtils.putInt2(App.instance, "TRY_NUMB", tries);
        CompositionActivity essays = Robolectric.buildActivity(CompositionActivity.class).setup().get();
        // The first page holds 10 essays. The wait also requires the refresh layout to be idle, so
        // the later load-more starts from a finished state.
        settle(() -> essays.compositionList.size() == 10 && essays.refreshLayout.getState() == RefreshState.None);
        return essays;
    }

    /** Taps a button (看范文 / 看解析) in the row of the essay with the title. */
    private static Intent openFrom(CompositionActivity essays, String title, int button, Class<?> target) {
        // row returns the TextView holding the title, so the loop climbs to the list's direct
        // child, which is the whole row with its buttons.
        View item = row(essays.compositionRecyclerView, title);
        while (item.getParent() != essays.compositionRecyclerView) {
            item = (View) item.getParent();
        }
        item.findViewById(button).performClick();
        return nextStarted(essays, target);
    }

    @Test
    public void essaysByYearArePagedAndListTheirModelTexts() throws Exception {
        CompositionActivity essays = openEssays("13900005101", 3);
        // The newest of the three years is selected on opening.
        assertEquals("2024", essays.currentYear);
        assertEquals(3, essays.yearsList.size());
        // Loading more fetches the second page, which adds one essay for the newest year: 10
        // becomes 11.
        essays.refreshLayout.autoLoadMore();
        settle(() -> essays.compositionList.size() == 11);

        // Choosing a year replaces the list with that year's 4 essays rather than appending to it.
        tap(essays.yearRecyclerView, "2023");
        settle(() -> essays.compositionList.size() == 4);
        assertEquals("好的故事", essays.compositionList.get(0).getTitle());

        ModelTextActivity texts = Robolectric.buildActivity(ModelTextActivity.class,
                openFrom(essays, "好的故事", R.id.tv_model_text, ModelTextActivity.class)).setup().get();
        settle(() -> texts.beanList.size() == 2);
        assertEquals("好的故事，照亮前路", texts.beanList.get(0).getTitle());

        ModelTextActivity none = Robolectric.buildActivity(ModelTextActivity.class,
                openFrom(essays, "安静下来", R.id.tv_model_text, ModelTextActivity.class)).setup().get();
        // An essay with no model texts shows the Empty state.
        settle(() -> none.loadingLayout.getStatus() == LoadingLayout.Empty);
    }

    @Test
    public void theLastTryOpensOneAnalysisThenTheModelEssayAsksForVip() throws Exception {
        CompositionActivity essays = openEssays("13900005102", 1);
        CompositionAnalysisActivity analysis = Robolectric.buildActivity(CompositionAnalysisActivity.class,
                openFrom(essays, "问题与答案", R.id.tv_analysis, CompositionAnalysisActivity.class)).setup().get();
        // With one try left, the analysis shows its text and three related essays, and opening it
        // spends that last try.
        settle(() -> analysis.erParsingView.getVisibility() == View.VISIBLE && analysis.relatedList.size() == 3);
        assertTrue(analysis.erParsingView.getText().toString().contains("问题与答案"));
        assertEquals(0, PrefsUtils.getInt2(App.instance, "TRY_NUMB"));

        // A related essay opens the model essay page with no tries left, so a choice dialog shows
        // and the cover stays over the content.
        tap(analysis.relatedRecycler, "问题不会变少，只会变深");
        CompositionDesActivity des = Robolectric.buildActivity(CompositionDesActivity.class,
                nextStarted(analysis, CompositionDesActivity.class)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ImageChoiceDialog && dialog.isShowing());
        assertEquals(View.VISIBLE, des.coverView.getVisibility());

        CompositionAnalysisActivity locked = Robolectric.buildActivity(CompositionAnalysisActivity.class,
                openFrom(essays, "时间的答案", R.id.tv_analysis, CompositionAnalysisActivity.class)).setup().get();
        // A second analysis with no tries left shows the unlock view instead of the analysis text.
        settle(() -> locked.unlockView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, locked.erParsingView.getVisibility());
    }

    @Test
    public void aVipReadsTheModelEssayWithItsReviewWithoutSpendingTries() throws Exception {
        UserEntity user = TestSupport.logIn(server, "13900005103");
        // VIP is set on the server before openEssays logs in again, so that login picks up the
        // flag.
        server.setVip(user.getId(), true);
        CompositionActivity essays = openEssays("13900005103", 0);
        CompositionDesActivity des = openModelEssay(essays);
        assertTrue(des.contentView2.getText().toString().startsWith("当答案唾手可得"));
        assertTrue(des.reviewView.getText().toString().startsWith("观点鲜明"));
        assertEquals(View.VISIBLE, des.reviewLayout.getVisibility());
        assertEquals(0, PrefsUtils.getInt2(App.instance, "TRY_NUMB"));
    }

    @Test
    public void anEscapedLessThanSignInAnEssayShowsAsTheSign() throws Exception {
        CompositionActivity essays = openEssays("13900005104", 1);
        CompositionDesActivity des = openModelEssay(essays);
        // formatHtml turns the escaped entities back into the < and > signs.
        assertEquals("若 a < b，则 b > a", des.formatHtml("若 a &lt; b，则 b &gt; a"));
    }

    /** Opens the model text "做一个会提问的人" from the essay home and waits for its content. */
    private static CompositionDesActivity openModelEssay(CompositionActivity essays) throws Exception {
        ModelTextActivity texts = Robolectric.buildActivity(ModelTextActivity.class,
                openFrom(essays, "问题与答案", R.id.tv_model_text, ModelTextActivity.class)).setup().get();
        // This essay has three model texts, one more than the two the first test's 2023 essay
        // lists.
        settle(() -> texts.beanList.size() == 3);
        tap(texts.recyclerView, "做一个会提问的人");
        CompositionDesActivity des = Robolectric.buildActivity(CompositionDesActivity.class,
                nextStarted(texts, CompositionDesActivity.class)).setup().get();
        // The cover hides once the content is unlocked and loaded, and only then is the activity
        // returned.
        settle(() -> des.coverView.getVisibility() == View.GONE);
        return des;
    }
}
