/*
 * Tests the main screen and its home tab at a tall w360dp-h1500dp screen, so that home's lists and
 * tiles are laid out where find can reach them. Each test starts from a cleared preference store
 * and reaches MainActivity through the splash via HomeScreens.openMain. The first test checks the
 * four tab fragments and the back-key sequence. The second picks a grade in CriteriaChoseActivity
 * and follows the subject tabs, the version filter and a textbook to ChapterPickActivity. The
 * third checks which screen each home tile and two banners start. find and tap match only shown
 * views, so each assertion reads what a user would see.
 */
package com.fenvorix.spk.ui.aty;

import static com.fenvorix.spk.ui.aty.HomeScreens.await;
import static com.fenvorix.spk.ui.aty.HomeScreens.find;
import static com.fenvorix.spk.ui.aty.HomeScreens.open;
import static com.fenvorix.spk.ui.aty.HomeScreens.openMain;
import static com.fenvorix.spk.ui.aty.HomeScreens.started;
import static com.fenvorix.spk.ui.aty.HomeScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.fenvorix.spk.R;
import com.fenvorix.spk.TestSupport;
import com.fenvorix.spk.adapter.FragmentStateAdapterImpl;
import com.fenvorix.spk.doubao.ui.fragment.AIHelpStudyFragment;
import com.fenvorix.spk.gankao.page.activity.CriteriaChoseActivity;
import com.fenvorix.spk.login_mobile.LoginByPhoneActivity;
import com.fenvorix.spk.ui.frag.RecordFragment;
import com.fenvorix.spk.ui.frag.homes.Home1Fragment;
import com.fenvorix.spk.ui.video_play.ChapterPickActivity;
import com.fenvorix.spk.widget.NestedBGABanner;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.fragment.MineFragment;
import server.AppServer;

/** S3, H1-H3: the main screen's tabs and back key; home: grade, subjects, textbooks, tiles and banners. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class MainActivityTest {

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
    public void freshInstall() {
        // PrefsUtils keeps one store for the whole process; without clearing, the agreement and
        // grade from an earlier test would carry over.
        HomeScreens.freshInstall();
    }

    @Test
    public void tabsThenBackGoesHomeAsksAgainAndExits() {
        MainActivity main = openMain();
        assertEquals(4, main.fragments.size());
        assertTrue(main.fragments.get(0) instanceof Home1Fragment);
        assertTrue(main.fragments.get(1) instanceof RecordFragment);
        assertTrue(main.fragments.get(2) instanceof AIHelpStudyFragment);
        assertTrue(main.fragments.get(3) instanceof MineFragment);

        // Moving to the last tab first gives the first back press somewhere to return from.
        main.navigationController.setSelect(3);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Three presses: the first returns to the home page instead of leaving, the second only
        // shows the exit toast, the third finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(0, main.viewPager.getCurrentItem());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", TestSupport.toastText());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeListsTheTextbooksOfTheChosenGradeAndSubject() {
        MainActivity main = openMain();
        View screen = main.getWindow().getDecorView();
        main.findViewById(R.id.frg_home_one_criteria).performClick();
        // started returns the intent the criteria click launched; open builds that activity and
        // lays it out.
        CriteriaChoseActivity chose = (CriteriaChoseActivity) open(started(main));
        tap(chose, "初二");
        // Choosing a grade closes the picker, and main's home tab then reloads its subjects and
        // textbooks for that grade.
        assertTrue(chose.isFinishing());

        // the grade's subjects as tabs; the first page lists the first subject's textbooks of every version
        await(main, () -> find(screen, "物理") != null && find(page(main), "人教版语文初二下册") != null);
        assertNotNull(find(page(main), "北师大版语文初二上册"));
        // Searching only the current pager page keeps textbooks on other subjects' pages from
        // matching; after the version tap only that version's books remain.
        tap(main, page(main), "北师大版");
        assertNull(find(page(main), "人教版语文初二下册"));
        assertNotNull(find(page(main), "北师大版语文初二下册"));

        tap(main, "数学");
        await(main, () -> find(page(main), "人教版数学初二下册") != null);
        tap(main, page(main), "人教版数学初二下册");
        Intent pick = started(main);
        assertEquals(ChapterPickActivity.class.getName(), pick.getComponent().getClassName());
        // The chosen textbook's id and the subject and stage ids travel to the chapter picker as
        // string extras.
        assertEquals("8-3-101-2", pick.getStringExtra("textbookId"));
        assertEquals("3", pick.getStringExtra("kmID"));
        assertEquals("3", pick.getStringExtra("xdID"));
    }

    /** The page of the home tab's pager now shown. */
    static View page(MainActivity main) {
        // Home's pager adapter keeps its fragments in a list indexed by the current item; getView
        // stays null until that page has been created.
        Home1Fragment home = (Home1Fragment) main.fragments.get(0);
        return ((FragmentStateAdapterImpl) home.viewPager.getAdapter()).fragments.get(home.viewPager.getCurrentItem()).getView();
    }

    @Test
    public void homeTilesAndBannersOpenTheirScreens() {
        MainActivity main = openMain();
        main.findViewById(R.id.frg_home_one_criteria).performClick();
        // A grade is chosen through the criteria picker first, as in the previous test, before the
        // tiles are tapped.
        tap(open(started(main)), "一年级");
        String[][] tiles = {{"微课", OldKcVideoActivity.class.getName()}, {"题库", QuestionBankActivity.class.getName()},
                {"知识点", ZsdActivity.class.getName()}, {"古诗词", PoetryActivity.class.getName()},
                {"客服", CustomerServiceActivity.class.getName()}};
        // A tile tap leaves main in place, so each started call returns only the intent of that
        // tap and the tiles can be checked in turn.
        for (String[] tile : tiles) {
            tap(main, tile[0]);
            assertEquals(tile[1], started(main).getComponent().getClassName());
        }
        NestedBGABanner banner = main.findViewById(R.id.banner);
        // The banner items come from the server; four are expected, and only positions 2 and 3 are
        // checked.
        await(main, () -> banner.getItemCount() == 4);
        String[] opens = {FormulaActivity.class.getName(), LoginByPhoneActivity.class.getName()};
        for (int i = 2; i < 4; i++) {
            banner.setCurrentItem(i);
            ImageView shown = (ImageView) banner.getItemView(i);
            // The click waits until the picture has been loaded into the item's ImageView.
            await(main, () -> TestSupport.showsPicture(shown));
            shown.performClick();
            assertEquals(opens[i - 2], started(main).getComponent().getClassName());
        }
    }
}
