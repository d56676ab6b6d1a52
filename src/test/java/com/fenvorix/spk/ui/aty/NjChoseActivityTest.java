/*
 * Tests the two grade pickers against a local AppServer, with the agreement marked as accepted
 * before each test. Each picker shows stages in one list and the grades of the selected stage in
 * another. Tapping a stage refills the grade list, and tapping a grade stores it in App. The first
 * choice on NjChoseActivity also starts MainActivity and finishes; a second picker, opened with a
 * grade stored, starts on that grade's stage and starts nothing. XkwNjChoseActivity stores the
 * grade together with the id of its stage.
 */
package com.fenvorix.spk.ui.aty;

import static com.fenvorix.spk.TestSupport.waitFor;
import static com.fenvorix.spk.ui.aty.LessonsRows.row;
import static com.fenvorix.spk.ui.aty.LessonsRows.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.utils.PrefsUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import server.AppServer;

/** K4: grade choice, micro-lesson grades (NjChoseActivity) and xkw grades (XkwNjChoseActivity). */
@RunWith(RobolectricTestRunner.class)
public class NjChoseActivityTest {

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
    public void agreed() {
        // Marks the agreement as accepted in the shared preferences before each test, as after a
        // first launch.
        PrefsUtils.putBoolean2(App.instance, "isAgreement", true);
    }

    @Test
    public void firstChoiceStoresTheGradeAndOpensTheMainScreen() {
        NjChoseActivity screen = Robolectric.buildActivity(NjChoseActivity.class).setup().get();
        RecyclerView stages = screen.findViewById(R.id.parent_recycler);
        RecyclerView grades = screen.findViewById(R.id.chile_recycler);
        // Grades load from the server; any row at all means the grades of the initial stage have
        // arrived.
        waitFor(() -> grades.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("小学", "初中", "高中"), texts(stages, R.id.njparent_item_txt));
        // Row 1 of the stages is 初中; its grades replace the list at once, because the next
        // assertion reads them without waiting.
        row(stages, 1).performClick();
        assertEquals(Arrays.asList("初一", "初二", "初三"), texts(grades, R.id.njchild_txt));
        row(grades, 1).performClick();

        assertEquals("初二", App.getNjInfo().getCname());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // a later choice starts on the stage of the stored grade and only closes the picker
        NjChoseActivity again = Robolectric.buildActivity(NjChoseActivity.class).setup().get();
        // The wait below fills the list that this second picker opens on, which the assertion
        // shows to be the stored grade's stage.
        RecyclerView grades2 = again.findViewById(R.id.chile_recycler);
        waitFor(() -> grades2.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("初一", "初二", "初三"), texts(grades2, R.id.njchild_txt));
        row(grades2, 2).performClick();
        assertEquals("初三", App.getNjInfo().getCname());
        // Null because a later choice only stores the grade and closes the picker, starting no
        // screen.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void xkwGradeIsStoredWithTheStageOfItsStage() {
        XkwNjChoseActivity screen = Robolectric.buildActivity(XkwNjChoseActivity.class).setup().get();
        RecyclerView stages = screen.findViewById(R.id.rv_njchose_stage);
        RecyclerView grades = screen.findViewById(R.id.rv_njchose_child);
        waitFor(() -> grades.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("小学", "初中", "高中"), texts(stages, R.id.tv_stage_name));
        row(stages, 2).performClick();
        assertEquals(Arrays.asList("高一", "高二", "高三"), texts(grades, R.id.tv_name));
        row(grades, 1).performClick();

        assertEquals("高二", App.getXkwNjInfo().getName());
        // The stored stage id comes with the grade from the stage that was tapped, here the third
        // row.
        assertEquals("4", App.getXkwNjInfo().getStageId());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
