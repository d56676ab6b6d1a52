/*
 * Checks the synced-practice flow against a local AppServer shared by the class: subject tabs, the
 * textbook picker dialog, the chapter list and the question page a chapter starts. The single test
 * logs in and sets the free-try count NEW_PRACTICE_TRY_NUMB to 1. It then follows one chapter tap
 * while a try remains, a second after it is spent, and a tap on a chapter without exercises.
 */
package com.fenvorix.spk.ui.aty;

import static com.fenvorix.spk.TestSupport.waitFor;
import static com.fenvorix.spk.ui.aty.QuestionTests.colour;
import static com.fenvorix.spk.ui.aty.QuestionTests.row;
import static com.fenvorix.spk.ui.aty.QuestionTests.started;
import static com.fenvorix.spk.ui.aty.QuestionTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.TestSupport;
import com.fenvorix.spk.utils.PrefsUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;

/** Synced practice: subjects, textbook switch, chapters, then the question page under NEW_PRACTICE_TRY_NUMB. */
@RunWith(RobolectricTestRunner.class)
public class OnlinePracticeActivityTest {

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
    public void aChapterOpensTheQuestionPageUntilTheFreeTriesRunOut() throws Exception {
        TestSupport.logIn(server, "13900007004");
        // Set before the screen is built: one try lets the first chapter open succeed and should
        // leave the count at 0.
        PrefsUtils.putInt2(App.instance, "NEW_PRACTICE_TRY_NUMB", 1);
        OnlinePracticeActivity online = Robolectric.buildActivity(OnlinePracticeActivity.class).setup().get();
        RecyclerView chapters = online.findViewById(R.id.rv_chapter);
        TextView book = online.findViewById(R.id.tv_book_name);
        // The default book has six chapters; the grade list is read only after they load, when it
        // should hold two subject tabs.
        waitFor(() -> chapters.getAdapter().getItemCount() == 6);
        RecyclerView grades = online.findViewById(R.id.rv_online_grade);
        assertEquals(2, grades.getAdapter().getItemCount());
        // the chosen subject stands out from the other one and from the blue head behind both
        int head = colour(online.findViewById(R.id.layout_head));
        int first = colour(row(grades, 0).findViewById(R.id.tv_tab_title)), second = colour(row(grades, 1).findViewById(R.id.tv_tab_title));
        // Colours are compared pairwise instead of against fixed values; only their being distinct
        // is required.
        assertTrue(first != second && first != head && second != head);
        assertEquals("人教版-三年级上册", book.getText().toString());

        tap(online.findViewById(R.id.layout_switch_book));
        // The book picker is taken as the newest dialog; its second row switches to the next
        // volume, and the chapter list reloads to two rows.
        Dialog picker = ShadowDialog.getLatestDialog();
        tap(row((RecyclerView) picker.findViewById(R.id.rv_book), 1));
        waitFor(() -> chapters.getAdapter().getItemCount() == 2);
        assertEquals("人教版-三年级下册", book.getText().toString());
        assertEquals("认识东、南、西、北", ((TextView) row(chapters, 1).findViewById(R.id.tv_chapter_name)).getText().toString());

        tap(row(chapters, 1));
        // started returns the recorded intent; extra_id carries the chapter's exercise id into
        // QuestionPageActivity.
        Intent page = started(online);
        assertEquals(QuestionPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("ex-p-math-3b-1", page.getStringExtra("extra_id"));
        QuestionPageActivity questions = Robolectric.buildActivity(QuestionPageActivity.class, page).setup().get();
        waitFor(() -> questions.itemCount == 2);
        // The count is checked only after the question page has loaded its two items.
        assertEquals(0, PrefsUtils.getInt2(App.instance, "NEW_PRACTICE_TRY_NUMB"));

        // With the count at 0, the same chapter now leads to VipActivity, while chapter 0, which
        // has no exercises, only shows a toast.
        tap(row(chapters, 1));
        assertEquals(VipActivity.class.getName(), started(online).getComponent().getClassName());
        tap(row(chapters, 0));
        assertEquals("该知识点暂无练习", TestSupport.toastText());
    }
}
