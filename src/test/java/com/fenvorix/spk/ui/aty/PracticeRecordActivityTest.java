/*
 * Checks that practice answers saved on the server appear as a record in PracticeRecordActivity,
 * and that opening the record replays the practice with each question marked. Before the screen
 * opens, two answers for one exam are posted straight to the server, so the record list is built
 * from them. Tapping the record starts QuestionPageActivity in mode 2, and the background of each
 * cell in its answer grid is checked against the expected drawable.
 */
package com.fenvorix.spk.ui.aty;

import static com.fenvorix.spk.TestSupport.waitFor;
import static com.fenvorix.spk.ui.aty.QuestionTests.background;
import static com.fenvorix.spk.ui.aty.QuestionTests.laid;
import static com.fenvorix.spk.ui.aty.QuestionTests.post;
import static com.fenvorix.spk.ui.aty.QuestionTests.row;
import static com.fenvorix.spk.ui.aty.QuestionTests.started;
import static com.fenvorix.spk.ui.aty.QuestionTests.tap;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.R;
import com.fenvorix.spk.TestSupport;
import com.fenvorix.spk.model.UserEntity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

/** Practice records per subject; a record reopens its practice with the server's marks. */
@RunWith(RobolectricTestRunner.class)
public class PracticeRecordActivityTest {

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
    public void aSubjectsRecordReopensWithTheAnswersMarkedByTheServer() throws Exception {
        // A fresh login, so the record list holds only the answers posted below.
        UserEntity user = TestSupport.logIn(server, "13900007008");
        String uid = user.getId();
        // Both answers belong to one exam and are saved as correct, which gives a single record
        // row.
        post(server, "app/synpractice/u/saveMemberAnswer", "uid", uid, "examId", "ex-p-math-3a-1", "questionId", "q-3a1-1", "answer", "B", "isCorrect", "1");
        post(server, "app/synpractice/u/saveMemberAnswer", "uid", uid, "examId", "ex-p-math-3a-1", "questionId", "q-3a1-2", "answer", "A", "isCorrect", "1");
        PracticeRecordActivity records = Robolectric.buildActivity(PracticeRecordActivity.class).setup().get();
        RecyclerView tabs = records.findViewById(R.id.activity_combos_tab_recycler);
        // Waits for all 5 subject tabs before reading the record list, so the list shown belongs
        // to the selected subject.
        waitFor(() -> tabs.getAdapter().getItemCount() == 5);
        View root = laid(records.getWindow().getDecorView());
        RecyclerView list = root.findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("秒的认识", ((TextView) row(list, 0).findViewById(R.id.tv_video_title)).getText().toString());

        tap(row(list, 0));
        // Opening the record starts the practice in mode 2, which the grid below displays with the
        // saved marks.
        Intent review = started(records);
        assertEquals(2, review.getIntExtra("mode", 0));
        QuestionPageActivity page = Robolectric.buildActivity(QuestionPageActivity.class, review).setup().get();
        RecyclerView grid = page.findViewById(R.id.gridRecycler);
        // The exam has three questions; two have saved answers and the third has none.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        // The check compares background resource ids, not pixels, so changing the drawable used
        // for any cell makes this fail.
        assertEquals(R.drawable.shape_item_bg, background(row(grid, 0).findViewById(R.id.icon)));
        assertEquals(R.drawable.shape_single_star_bg, background(row(grid, 1).findViewById(R.id.icon)));
        assertEquals(R.drawable.shape_wave_bg, background(row(grid, 2).findViewById(R.id.icon)));
    }
}
