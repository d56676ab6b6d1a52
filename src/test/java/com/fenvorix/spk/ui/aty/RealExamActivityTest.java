/*
 * Drives the real-exam screen against a local server. It waits for twelve papers and four year
 * capsules, narrows the list with a year and then with a subject chosen from a bottom sheet, and
 * checks the one remaining paper. It then spends the single free try and gets the VIP dialog on
 * the second open. A second test checks that a search with no paper name is refused with a toast.
 */
package com.fenvorix.spk.ui.aty;

import static com.fenvorix.spk.TestSupport.waitFor;
import static com.fenvorix.spk.ui.aty.QuestionTests.row;
import static com.fenvorix.spk.ui.aty.QuestionTests.started;
import static com.fenvorix.spk.ui.aty.QuestionTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ImageChoiceDialog;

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

/** Past papers as a screen: year capsules and the subject sheet filter, a paper opens under the trial gate. */
@RunWith(RobolectricTestRunner.class)
public class RealExamActivityTest {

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
    public void yearAndSubjectFiltersNarrowThePapersAndTheTrialRunsDownToTheVipDialog() throws Exception {
        SplashAd3ActivityTest.launch(true); // the app started: its remote switch keeps the trial gates on
        TestSupport.logIn(server, "13900007006");
        // One free try, so the first open of the paper passes and the second hits the gate.
        PrefsUtils.putInt2(App.instance, "QUESTION_TRY_NUMB", 1);
        RealExamActivity exam = Robolectric.buildActivity(RealExamActivity.class).setup().get();
        RecyclerView papers = exam.findViewById(R.id.rv_question_list);
        RecyclerView years = exam.findViewById(R.id.rv_category_list);
        // The papers and the year capsules load separately, so the test waits for both together.
        waitFor(() -> papers.getAdapter().getItemCount() == 12 && years.getAdapter().getItemCount() == 4);

        // The fourth year capsule narrows the list from twelve papers to three.
        tap(row(years, 3));
        waitFor(() -> papers.getAdapter().getItemCount() == 3);
        // Tapping the course label opens a sheet; the choice made there applies only after
        // tv_confirm is tapped.
        tap(exam.findViewById(R.id.tv_course));
        Dialog sheet = ShadowDialog.getLatestDialog();
        tap(row((RecyclerView) sheet.findViewById(R.id.rv_sheet), 1));
        tap(sheet.findViewById(R.id.tv_confirm));
        waitFor(() -> papers.getAdapter().getItemCount() == 1);
        // The course label then shows the chosen subject, and one paper remains.
        assertEquals("数学", ((TextView) exam.findViewById(R.id.tv_course)).getText().toString());
        assertEquals("2022年全国乙卷数学（理科）", ((TextView) row(papers, 0).findViewById(R.id.tv_title)).getText().toString());

        // The first open is marked free and uses up the try.
        tap(row(papers, 0));
        Intent paper = started(exam);
        assertEquals("p10", paper.getStringExtra("id"));
        assertTrue(paper.getBooleanExtra("isFree", false));
        // Opening the same paper again starts nothing and shows the VIP dialog.
        tap(row(papers, 0));
        assertNull(started(exam));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ImageChoiceDialog);
    }

    @Test
    public void anEmptySearchIsRefused() {
        RealExamActivity exam = Robolectric.buildActivity(RealExamActivity.class).setup().get();
        // The toggle is tapped before search_tv, with no paper name typed.
        tap(exam.findViewById(R.id.toggle_iv));
        tap(exam.findViewById(R.id.search_tv));
        assertEquals("请输入试卷名称", TestSupport.toastText());
    }
}
