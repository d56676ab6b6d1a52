/*
 * Drives the question bank screen under Robolectric against a local app server, checking that
 * area, year and keyword filters shrink the paper list, that an empty search is rejected with a
 * toast, and that opening a paper or a practice leaf spends a trial count kept in preferences
 * before the VIP dialog takes over. Each test builds the screen through open(), which lays out the
 * decor view and waits for the first papers, and close() tears it down afterwards. Tests of the
 * trial gate first launch the splash screen, log a user in and seed the counter, and only then
 * open the screen.
 */
package com.fenvorix.spk.ui.aty;

import static com.fenvorix.spk.TestSupport.waitFor;
import static com.fenvorix.spk.ui.aty.QuestionTests.laid;
import static com.fenvorix.spk.ui.aty.QuestionTests.row;
import static com.fenvorix.spk.ui.aty.QuestionTests.started;
import static com.fenvorix.spk.ui.aty.QuestionTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.dialog.ImageChoiceDialog;

import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.TestSupport;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.widget.tab.TabLayout;
import com.fenvorix.spk.utils.PrefsUtils;
import com.fenvorix.spk.widget.DropDownMenu;

import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;

/** Past papers in the question bank: filters, keyword search, and opening a paper under the trial gate. */
@RunWith(RobolectricTestRunner.class)
public class QuestionBankActivityTest {

    /**
     * One server instance, started before the first test and stopped after the last, serves every
     * test in the class.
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
     * Set by open() and read by the tests and by title().
     */
    private QuestionBankActivity bank;
    private View root;
    private RecyclerView papers;

    /**
     * Stays null if a test fails before open() assigns it, which is why close() checks it.
     */
    private ActivityController<QuestionBankActivity> screen;

    /** The screen goes as it would on back, so its tabs leave EventBus before the next test. */
    @After
    public void close() {
        if (screen != null) screen.pause().stop().destroy();
    }

    private void open() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist at once.
        screen = Robolectric.buildActivity(QuestionBankActivity.class).setup();
        bank = screen.get();
        // The decor view gets a 1080×2000 layout pass with the main looper idled, so the paper
        // list binds its rows.
        root = laid(bank.getWindow().getDecorView());
        papers = root.findViewById(R.id.recycler_view);
        // Every test relies on the first load having arrived; without this wait, counts read right
        // after open() could still be zero.
        waitFor(() -> papers.getAdapter().getItemCount() > 0);
    }

    /**
     * i is the index among laid-out child rows, which matches the adapter position only while the
     * list is scrolled to the top.
     */
    private String title(int i) {
        return ((TextView) row(papers, i).findViewById(R.id.id_item_paper_tv_title)).getText().toString();
    }

    @Test
    public void areaAndYearFiltersAndAKeywordNarrowThePapers() {
        open();
        // Twelve papers with no filter applied.
        assertEquals(12, papers.getAdapter().getItemCount());
        DropDownMenu menu = root.findViewById(R.id.dro_menu);
        // Tapping the first drop-down tab opens the area list, which sits as child 0 of the menu
        // container.
        tap(menu.tabContainer.getChildAt(0));
        RecyclerView areas = (RecyclerView) menu.menuContainer.getChildAt(0);
        // Beijing is the second row of the area list, not the first.
        assertEquals("北京", ((TextView) row(areas, 1).findViewById(R.id.id_item_txt_data)).getText().toString());
        tap(row(areas, 1));
        // Choosing Beijing reloads the list down to three papers, and the tab label takes the
        // chosen area's name.
        waitFor(() -> papers.getAdapter().getItemCount() == 3);
        assertEquals("北京", ((TextView) menu.tabContainer.getChildAt(0)).getText().toString());

        // The year list opens from tab index 2 but sits at menu child index 1, so tab and menu
        // indices are not the same.
        tap(menu.tabContainer.getChildAt(2));
        // The first year is added on top of the Beijing filter, so the list drops from three
        // papers to one.
        tap(row((RecyclerView) menu.menuContainer.getChildAt(1), 0));
        waitFor(() -> papers.getAdapter().getItemCount() == 1);
        assertEquals("2024年北京卷数学", title(0));

        EditText keyword = root.findViewById(R.id.et_keyword);
        // The keyword goes in through the keyboard's send action rather than a button; the area
        // and year filters stay applied, so this chemistry keyword matches none of them.
        keyword.setText("化学");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEND);
        View status = root.findViewById(R.id.statusView);
        // The status view showing is the sign that the empty result has arrived, after which the
        // list must hold no rows.
        waitFor(() -> status.getVisibility() == View.VISIBLE);
        assertEquals(0, papers.getAdapter().getItemCount());
    }

    @Test
    public void anEmptySearchIsRefused() {
        open();
        // Tapping the search title with no keyword typed brings up the toast and must leave all
        // twelve papers in place.
        tap(root.findViewById(R.id.title_tv));
        assertEquals("请输入搜索关键词", TestSupport.toastText());
        assertEquals(12, papers.getAdapter().getItemCount());
    }

    @Test
    public void freeTriesOpenPapersThenTheVipDialogShows() throws Exception {
        SplashAd3ActivityTest.launch(true); // the app started: its remote switch keeps the trial gates on
        UserEntity user = TestSupport.logIn(server, "13900007001");
        // One free try: the first paper must open, and the second must hit the gate.
        PrefsUtils.putInt2(App.instance, "QUESTION_TRY_NUMB", 1);
        open();
        // The first open is marked free and uses up the try, so the counter goes from 1 to 0.
        tap(row(papers, 0));
        Intent paper = started(bank);
        assertEquals(QuestionActivity.class.getName(), paper.getComponent().getClassName());
        assertEquals("p01", paper.getStringExtra("id"));
        assertTrue(paper.getBooleanExtra("isFree", false));
        assertEquals(0, PrefsUtils.getInt2(App.instance, "QUESTION_TRY_NUMB"));

        // With no tries left and no VIP, nothing starts and the VIP dialog shows instead.
        tap(row(papers, 1));
        assertNull(started(bank));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ImageChoiceDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The user is made VIP on the server and logs in again, so the app fetches the new status;
        // the same row then opens paper p02.
        server.setVip(user.getId(), true);
        TestSupport.logIn(server, "13900007001");
        tap(row(papers, 1));
        assertEquals("p02", started(bank).getStringExtra("id"));
    }

    /** The practice tab's type tabs and knowledge tree; a leaf starts a practice under PRACTICE_TRY_NUMB and VIP; at 0 tries a non-VIP gets the VIP dialog. */
    @Test
    public void aPracticeLeafStartsUnderTheTrialCounterThenOnlyForVip() throws Exception {
        SplashAd3ActivityTest.launch(true); // the app started: its remote switch keeps the trial gates on
        UserEntity user = TestSupport.logIn(server, "13900007002");
        PrefsUtils.putInt2(App.instance, "PRACTICE_TRY_NUMB", 1);
        open();
        ((ViewPager) root.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Moving the outer pager to the practice page adds that page, but only a fresh layout pass
        // puts its tabs and tree into the hierarchy.
        TabLayout tabs = laid(root).findViewById(R.id.practice_tab);
        waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("物理", tabs.getTabAt(1).getText().toString());
        RecyclerView tree = laid(root).findViewById(R.id.tree_recycler);
        // The first type's tree has two top-level nodes, and its subtitle shows the first node's
        // title.
        waitFor(() -> tree.getAdapter().getItemCount() == 2);
        assertEquals("集合与常用逻辑用语", ((TextView) root.findViewById(R.id.sub_title_tv)).getText().toString());

        // Tapping a node expands it in place; its child_list is read only after the tap, because
        // the nested list gets its rows only from that tap and the layout that follows.
        tap(row(tree, 0));
        RecyclerView chapters = row(tree, 0).findViewById(R.id.child_list);
        tap(row(chapters, 0));
        RecyclerView leaves = row(chapters, 0).findViewById(R.id.child_list);
        assertEquals("元素与集合的关系", ((TextView) row(leaves, 0).findViewById(R.id.tv_content)).getText().toString());
        // The first leaf starts a practice with id kp-set-1, and PRACTICE_TRY_NUMB goes from 1 to
        // 0.
        tap(row(leaves, 0));
        Intent practice = started(bank);
        assertEquals(StartPracticeActivity.class.getName(), practice.getComponent().getClassName());
        assertEquals("kp-set-1", practice.getStringExtra("id"));
        assertEquals(0, PrefsUtils.getInt2(App.instance, "PRACTICE_TRY_NUMB"));

        // ShadowDialog keeps every dialog shown so far, including those from earlier steps, so
        // only dialogs after this index belong to the next tap.
        int before = ShadowDialog.getShownDialogs().size();
        tap(row(leaves, 1));
        assertNull(started(bank));
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(1, shown.size() - before); // one dialog, from the tab on screen alone
        assertTrue(shown.get(before) instanceof ImageChoiceDialog && shown.get(before).isShowing());
        // The first image choice in the VIP dialog leads to the VIP purchase screen.
        shown.get(before).findViewById(R.id.iv_choice_first).performClick();
        assertEquals(VipActivity.class.getName(), started(bank).getComponent().getClassName());
        // After the server marks the user VIP and the user logs in again, the second leaf starts
        // even with no tries left.
        server.setVip(user.getId(), true);
        TestSupport.logIn(server, "13900007002");
        tap(row(leaves, 1));
        assertEquals("kp-set-2", started(bank).getStringExtra("id"));
    }

    /** The pager keeps one type either side, so the third type drops the first one's view; going back builds it anew. */
    @Test
    public void theFirstPracticeTypeShowsItsTreeAgainAfterSwipingToTheThirdAndBack() {
        // No login or trial setup is done here, since this test checks only that a page view is
        // rebuilt.
        open();
        ((ViewPager) root.findViewById(R.id.viewPager)).setCurrentItem(1);
        TabLayout tabs = laid(root).findViewById(R.id.practice_tab);
        waitFor(() -> tabs.getTabCount() == 3);
        // The inner type pager is looked up from the tabs' parent because the outer pager shares
        // the id R.id.viewPager, and a search from root finds that outer pager first.
        ViewPager types = ((View) tabs.getParent()).findViewById(R.id.viewPager);
        RecyclerView tree = laid(root).findViewById(R.id.tree_recycler);
        waitFor(() -> tree.getAdapter().getItemCount() == 2);

        // A layout pass after each page change lets the pager create and drop page views step by
        // step, as real swipes would.
        for (int page : new int[] {1, 2, 1, 0}) { // one swipe a page
            types.setCurrentItem(page);
            laid(root);
        }
        // The first type's tree has to load again after being rebuilt; the subtitle is looked up
        // from the tree's parent so it is the one beside this tree, not one on another page.
        waitFor(() -> tree.getAdapter().getItemCount() == 2);
        assertEquals("集合与常用逻辑用语", ((TextView) ((View) tree.getParent()).findViewById(R.id.sub_title_tv)).getText().toString());
    }
}
