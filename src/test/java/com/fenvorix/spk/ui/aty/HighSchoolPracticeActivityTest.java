/*
 * Drives the high-school practice screen under Robolectric against a local AppServer that is
 * started once for the class and stopped after it. The single test logs a user in and waits for
 * the type tabs and the top level of the knowledge tree to load. It expands the tree by tapping
 * rows and checks that tapping a leaf point starts StartPracticeActivity with that point's id. It
 * then switches to the second tab and checks that the count and the first row change, so the test
 * depends on the order of the server's tabs and tree data.
 */
package com.fenvorix.spk.ui.aty;

import static com.fenvorix.spk.TestSupport.waitFor;
import static com.fenvorix.spk.ui.aty.QuestionTests.row;
import static com.fenvorix.spk.ui.aty.QuestionTests.started;
import static com.fenvorix.spk.ui.aty.QuestionTests.tap;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.LinearLayout;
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

import server.AppServer;

/** High-school practice as a screen: type tabs, the knowledge tree, a knowledge point starts its practice. */
@RunWith(RobolectricTestRunner.class)
public class HighSchoolPracticeActivityTest {

    /**
     * Static because the JUnit class hooks that set and clear it are static; every test of the
     * class shares it.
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

    @Test
    public void aTabsKnowledgeTreeExpandsAndAPointStartsItsPractice() throws Exception {
        TestSupport.logIn(server, "13900007007");
        // Seeds the stored try counter with 1 so the assertion at the end can see it drop to 0
        // once a point starts its practice.
        PrefsUtils.putInt2(App.instance, "PRACTICE_TRY_NUMB", 1);
        HighSchoolPracticeActivity practice = Robolectric.buildActivity(HighSchoolPracticeActivity.class).setup().get();
        LinearLayout tabs = practice.findViewById(R.id.tab_container);
        RecyclerView tree = practice.findViewById(R.id.list_recycler);
        TextView count = practice.findViewById(R.id.practice_count_text);
        // Tabs and tree arrive asynchronously; waiting for three tabs and two top-level rows keeps
        // the count from being read before the data is in.
        waitFor(() -> tabs.getChildCount() == 3 && tree.getAdapter().getItemCount() == 2);
        assertEquals("共 4 个知识点", count.getText().toString());

        // Each tap expands its row in place and shifts the positions below it, so after these two
        // taps the leaf point sits at position 2.
        tap(row(tree, 0));
        tap(row(tree, 1));
        assertEquals("元素与集合的关系", ((TextView) row(tree, 2).findViewById(R.id.tv_title)).getText().toString());
        tap(row(tree, 2));
        // started reads the next intent the activity launched, so it is null if the leaf tap
        // started nothing.
        Intent started = started(practice);
        assertEquals(StartPracticeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("kp-set-1", started.getStringExtra("id"));
        assertEquals(0, PrefsUtils.getInt2(App.instance, "PRACTICE_TRY_NUMB"));

        // The second tab reloads the tree asynchronously, so the test waits on the count text
        // before reading the first row.
        tap(tabs.getChildAt(1));
        waitFor(() -> "共 3 个知识点".equals(count.getText().toString()));
        assertEquals("运动的描述", ((TextView) row(tree, 0).findViewById(R.id.tv_title)).getText().toString());
    }
}
