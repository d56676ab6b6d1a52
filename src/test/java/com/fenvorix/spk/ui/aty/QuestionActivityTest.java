/*
 * Checks answering questions. QuestionActivity, or its StartPracticeActivity subtype, loads a
 * paper or a practice by id and the user taps options. Submitting starts AnswerActivity with the
 * answers as JSON; the answer card then gives each number a background, and ParsingActivity shows
 * the explanations. open sets the screen and topics fields that choose and the assertions use, so
 * each test calls it first. Several tests rebind a row and compare it before and after, to show
 * that binding again neither adds views twice nor keeps state left from another question.
 */
package com.fenvorix.spk.ui.aty;

import static com.fenvorix.spk.TestSupport.waitFor;
import static com.fenvorix.spk.ui.aty.QuestionTests.at;
import static com.fenvorix.spk.ui.aty.QuestionTests.colour;
import static com.fenvorix.spk.ui.aty.QuestionTests.laid;
import static com.fenvorix.spk.ui.aty.QuestionTests.row;
import static com.fenvorix.spk.ui.aty.QuestionTests.shows;
import static com.fenvorix.spk.ui.aty.QuestionTests.started;
import static com.fenvorix.spk.ui.aty.QuestionTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.R;
import com.fenvorix.spk.model.SelectOptionsListBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.AppServer;

/** Answer a paper or a practice, submit, the answer card marks each answer, explanations follow. */
@RunWith(RobolectricTestRunner.class)
public class QuestionActivityTest {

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
     * Set by open and null until then.
     */
    private QuestionActivity screen;
    private RecyclerView topics;

    private void open(Class<? extends QuestionActivity> type, String id, int count) {
        // Passes the id and isFree extras; the wait ensures all count questions are bound before
        // any tap.
        screen = Robolectric.buildActivity(type, new Intent().putExtra("id", id).putExtra("isFree", true)).setup().get();
        topics = screen.findViewById(R.id.rv_topics);
        waitFor(() -> topics.getAdapter().getItemCount() == count);
    }

    /** Taps option i of question row t. */
    private void choose(int t, int i) {
        // Goes from question row t to its nested option list and taps the option's value view, as
        // a user taps the text of an option.
        tap(row((RecyclerView) row(topics, t).findViewById(R.id.rv_topic_options), i).findViewById(R.id.text_option_value));
    }

    private int background(RecyclerView card, int i) {
        // Returns the drawable resource id behind number i on the answer card.
        return QuestionTests.background(row(card, i).findViewById(R.id.tv_num));
    }

    @Test
    public void answersOfAPaperAreMarkedOnTheAnswerCardAndExplained() {
        open(QuestionActivity.class, "p01", 5);
        assertTrue(shows(screen.titleBar, "2024年全国甲卷数学（理科）"));
        // Answers question 0 with its second option and question 1 with its first; the other
        // questions stay unanswered.
        choose(0, 1);
        choose(1, 0);
        tap(screen.findViewById(R.id.tv_submit));
        Intent card = started(screen);
        List<SelectOptionsListBean> sent = new Gson().fromJson(card.getStringExtra("data"),
                new TypeToken<List<SelectOptionsListBean>>() { }.getType());
        // A single-choice answer is sent as the bare letter, and a multiple-choice answer as a
        // JSON array string, here holding only A.
        assertEquals("B", sent.get(0).getMyAnswer());
        assertEquals("[\"A\"]", sent.get(1).getMyAnswer());

        AnswerActivity answers = Robolectric.buildActivity(AnswerActivity.class, card).setup().get();
        RecyclerView grid = answers.findViewById(R.id.recycler_view);
        assertEquals(5, grid.getAdapter().getItemCount());
        // The first two answered questions and the unanswered third each get their own background.
        assertEquals(R.drawable.model_blue_bg_shape, background(grid, 0));
        assertEquals(R.drawable.wrong_model_red_bg_shape, background(grid, 1));
        assertEquals(R.drawable.wrong_model_blue_bg_shape, background(grid, 2));

        tap(row(grid, 1));
        Intent parsing = started(answers);
        // Tapping number 1 opens the explanations at position 1.
        assertEquals(1, parsing.getIntExtra("POSITION", 0));
        ParsingActivity explain = Robolectric.buildActivity(ParsingActivity.class, parsing).setup().get();
        // laid gives the page list a size, so the page at position 1 is bound.
        RecyclerView pages = laid((RecyclerView) explain.findViewById(R.id.recyclerView));
        View page = pages.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(((TextView) page.findViewById(R.id.tvAnswer)).getText().toString().startsWith("我的选项：A"));
        for (int right : new int[] {0, 2}) {
            // the right options A and C carry a blue disc, not a pale one
            int disc = colour(row((RecyclerView) page.findViewById(R.id.recyclerView), right).findViewById(R.id.tvOptionLabel));
            // A blue disc has red below 0x80 and blue above 0xC0; a pale disc fails the red bound.
            assertTrue(Color.red(disc) < 0x80 && Color.blue(disc) > 0xC0);
        }

        ViewGroup analysis = at(pages, 4).findViewById(R.id.llAnalysis);
        int views = analysis.getChildCount();
        // Without an item animator, the change rebinds the same row at once instead of animating a
        // replacement view.
        pages.setItemAnimator(null);
        pages.getAdapter().notifyItemChanged(4);
        // Binding again must not add the analysis views a second time, so the child count stays
        // the same.
        assertEquals(views, ((ViewGroup) at(pages, 4).findViewById(R.id.llAnalysis)).getChildCount());
    }

    @Test
    public void anExplanationRowBoundAgainToAQuestionWithoutATitleShowsNoTitle() {
        // Two fill-in questions, the second with an empty title.
        String data = "[{\"title\":\"第一题\",\"topicType\":\"bk\",\"answer\":\"1\"},{\"title\":\"\",\"topicType\":\"bk\",\"answer\":\"2\"}]";
        ParsingActivity explain = Robolectric.buildActivity(ParsingActivity.class, new Intent().putExtra("data", data)).setup().get();
        RecyclerView pages = laid((RecyclerView) explain.findViewById(R.id.recyclerView));
        RecyclerView.ViewHolder first = pages.findViewHolderForAdapterPosition(0);
        TextView title = first.itemView.findViewById(R.id.tvTitle);
        waitFor(() -> "第一题".equals(title.getText().toString()));
        // as a recycled row is bound to another question
        pages.getAdapter().bindViewHolder(first, 1);
        // The first question's title must be cleared, not kept from the earlier binding.
        assertEquals("", title.getText().toString());
    }

    @Test
    public void answeringASubQuestionKeepsTheGroupsOwnOptionListHidden() {
        open(QuestionActivity.class, "p01", 5);
        LinearLayout subs = at(topics, 4).findViewById(R.id.ll_sub_title);
        // Child 2 of the sub-question layout is the option list of the first sub-question.
        RecyclerView firstSub = (RecyclerView) subs.getChildAt(2);
        // Taps its third option, which is recorded as C.
        tap(row(firstSub, 2).findViewById(R.id.text_option_value));
        topics.getAdapter().notifyItemChanged(4);
        // After rebinding, the group's own option list stays hidden; only its sub-questions show
        // options.
        assertEquals(View.GONE, at(topics, 4).findViewById(R.id.rv_topic_options).getVisibility());
        // The answer is stored on the first sub-question of the fifth question.
        assertEquals("C", screen.topicAdapter.getTopics().get(4).getCustomList().get(0).getMyAnswer());
    }

    @Test
    public void aPracticeOpensTheQuestionsOfItsKnowledgePoint() {
        open(StartPracticeActivity.class, "kp-set-1", 3);
        assertTrue(shows(screen.titleBar, "元素与集合的关系"));
        // The second question of this practice is a multiple-choice one.
        assertEquals("多选题", ((TextView) row(topics, 1).findViewById(R.id.tv_topic_type)).getText().toString());
    }
}
