/*
 * Runs the question paging screen against a local server on a tall 1080×2000dp configuration,
 * loading a three-question group from the extra and paper ids passed in the intent. Tests answer
 * through choose(), move on with next() and read the answer sheet dialog. The first test also
 * checks the record the server saved, feeds the started result intent into the result screen,
 * recreates that screen, and opens analysis mode from it. The second checks that ticking and then
 * unticking the only chosen option leaves a question unanswered.
 */
package com.fenvorix.spk.ui.aty;

import static com.fenvorix.spk.TestSupport.waitFor;
import static com.fenvorix.spk.ui.aty.QuestionTests.find;
import static com.fenvorix.spk.ui.aty.QuestionTests.laid;
import static com.fenvorix.spk.ui.aty.QuestionTests.post;
import static com.fenvorix.spk.ui.aty.QuestionTests.settle;
import static com.fenvorix.spk.ui.aty.QuestionTests.started;
import static com.fenvorix.spk.ui.aty.QuestionTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.dialog.SelectionGridDialog;

import com.fenvorix.spk.R;
import com.fenvorix.spk.TestSupport;
import com.fenvorix.spk.model.UserEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;

/** One question group per page, answers saved as you go, the answer sheet, the result and the analysis. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h2000dp")
public class QuestionPageActivityTest {

    /**
     * One server instance, started before the first test and stopped after the last, serves both
     * tests.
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

    /**
     * Set by each test; choose() and next() act on it.
     */
    private QuestionPageActivity page;

    /** Option i of the question on the current page. */
    private void choose(int layout, int i) {
        // ViewPager2 keeps its pages in an inner RecyclerView as child 0; the pager is laid out
        // first so the holder for currentIndex is bound.
        ViewPager2 pager = page.findViewById(R.id.viewPager);
        RecyclerView pages = (RecyclerView) laid(pager).getChildAt(0);
        // layout picks the single-choice or multi-choice options container, and i counts its
        // children.
        LinearLayout options = pages.findViewHolderForAdapterPosition(page.currentIndex).itemView.findViewById(layout);
        tap(options.getChildAt(i));
    }

    /** The user's records of primary maths, as the server keeps them. */
    private static JsonArray records(UserEntity user) {
        try {
            // Asks the server directly for this user's records of the course xs-p-math, returning
            // the data.list array.
            return post(server, "app/synpractice/u/recordList", "uid", user.getId(), "courseId", "xs-p-math")
                    .getAsJsonObject("data").getAsJsonArray("list");
        } catch (IOException e) {
            // Wrapping IOException lets records() be called inside lambdas and assertions without
            // a throws clause.
            throw new AssertionError(e);
        }
    }

    private void next() {
        tap(page.findViewById(R.id.nextButton));
        // Two seconds of looper time let the page scroll finish, so currentIndex is up to date
        // when the test reads it.
        settle();
    }

    @Test
    public void answersAreSavedAndTheResultCountsRightWrongAndUnanswered() throws Exception {
        UserEntity user = TestSupport.logIn(server, "13900007005");
        page = Robolectric.buildActivity(QuestionPageActivity.class,
                new Intent().putExtra("extra_id", "ex-p-math-3a-1").putExtra("paper_id", "pp-ex-p-math-3a-1")).setup().get();
        // The group has loaded when itemCount reaches 3, and the indicator shows page 1 of 3.
        waitFor(() -> page.itemCount == 3);
        assertEquals("1/3", ((TextView) page.findViewById(R.id.pageIndicator)).getText().toString());
        choose(R.id.ll_single_choice, 0);
        next();
        assertEquals(1, page.currentIndex);
        // Two options are ticked on the multi-choice question, in the order 2 and then 0.
        choose(R.id.ll_multi_choice, 2);
        choose(R.id.ll_multi_choice, 0);
        next();
        // On the last page the next button turns into the submit button.
        assertEquals("提交", ((TextView) page.findViewById(R.id.nextButton)).getText().toString());

        // find() locates the answer sheet entry in the title bar by its exact text.
        tap(find(page.titleBar, "答题卡"));
        SelectionGridDialog sheet = (SelectionGridDialog) ShadowDialog.getLatestDialog();
        // The third question was never touched, so the sheet counts two answered out of three.
        assertEquals("已答 2 题，共 3 题", ((TextView) sheet.findViewById(R.id.tv_selected_count)).getText().toString());
        sheet.dismiss();

        // Answers are saved as the user goes, so the test waits until the server holds one record,
        // with one right and one wrong answer.
        waitFor(() -> records(user).size() == 1);
        JsonObject record = records(user).get(0).getAsJsonObject();
        assertEquals(1, record.get("trueNum").getAsInt());
        assertEquals(1, record.get("falseNum").getAsInt());

        // Pressing next on the last page submits and starts the result screen, which is then built
        // from that very intent.
        next();
        Intent result = started(page);
        ActivityController<QuestionResultActivity> resultScreen = Robolectric.buildActivity(QuestionResultActivity.class, result).setup();
        QuestionResultActivity counts = resultScreen.get();
        assertEquals("答对 1 题", ((TextView) counts.findViewById(R.id.correctCountText)).getText().toString());
        assertEquals("答错 1 题", ((TextView) counts.findViewById(R.id.wrongCountText)).getText().toString());
        // The unanswered count, 3 minus 2 answered, is read from totalCountText.
        assertEquals("未答 1 题", ((TextView) counts.findViewById(R.id.totalCountText)).getText().toString());
        // turning the device rebuilds the screen with the same counts
        counts = resultScreen.recreate().get();
        assertEquals("答对 1 题", ((TextView) counts.findViewById(R.id.correctCountText)).getText().toString());

        // The analysis button starts the question screen again with mode 1.
        tap(counts.findViewById(R.id.analysisButton));
        Intent analysis = started(counts);
        assertEquals(1, analysis.getIntExtra("mode", 0));
        page = Robolectric.buildActivity(QuestionPageActivity.class, analysis).setup().get();
        // Page 0 in analysis mode shows the first question, whose A is marked wrong against the
        // correct answer B; the assert message is the shown text.
        RecyclerView pages = (RecyclerView) laid((ViewPager2) page.findViewById(R.id.viewPager)).getChildAt(0);
        String shown = ((TextView) pages.getChildAt(0).findViewById(R.id.tv_xkw_answer)).getText().toString();
        assertTrue(shown, shown.contains("正确答案：B") && shown.contains("你的答案：A"));
    }

    @Test
    public void untickingTheOnlyChosenOptionLeavesTheQuestionUnanswered() throws Exception {
        TestSupport.logIn(server, "13900007006");
        page = Robolectric.buildActivity(QuestionPageActivity.class,
                new Intent().putExtra("extra_id", "ex-p-math-3a-1").putExtra("paper_id", "pp-ex-p-math-3a-1")).setup().get();
        waitFor(() -> page.itemCount == 3);
        // Question 1 is skipped without an answer.
        next();
        assertEquals(1, page.currentIndex);
        // Tapping the same option twice ticks it and then unticks it.
        choose(R.id.ll_multi_choice, 0);
        choose(R.id.ll_multi_choice, 0);

        tap(find(page.titleBar, "答题卡"));
        SelectionGridDialog sheet = (SelectionGridDialog) ShadowDialog.getLatestDialog();
        // With the only option unticked, that question counts as unanswered, like the skipped one.
        assertEquals("已答 0 题，共 3 题", ((TextView) sheet.findViewById(R.id.tv_selected_count)).getText().toString());
    }
}
