/*
 * Drives the poem and poet search screens against a local AppServer that starts once for the
 * class. Each test types keywords, presses search and waits on the result list with settle. A
 * tapped row then shows which screen opens next: a detail screen when allowed, the VIP screen once
 * the poem trial counter is 0, or phone log-in for a poet when no one is logged in. A search with
 * no match is checked by the emptied item list and the loading layout's status. State set by one
 * step, such as the log-in from PoetryTests.newUser, carries into later taps of the same test.
 */
package com.fenvorix.spk.ui.aty;

import static com.fenvorix.spk.TestSupport.click;
import static com.fenvorix.spk.TestSupport.type;
import static com.fenvorix.spk.ui.aty.PoetryTests.next;
import static com.fenvorix.spk.ui.aty.PoetryTests.settle;
import static com.fenvorix.spk.ui.aty.PoetryTests.tap;
import static com.fenvorix.spk.ui.aty.PoetryTests.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.TestSupport;
import com.fenvorix.spk.login_mobile.LoginByPhoneActivity;
import com.fenvorix.spk.model.PoetBean;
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

/** P5 search poems and poets; an empty keyword is refused; a result opens within the trial rule. */
@RunWith(RobolectricTestRunner.class)
public class SearchPoetryActivityTest {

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
    public void loggedOut() {
        // Reloads App's cached state from the store before each test, so cached values such as the
        // logged-in user match what this test sets up.
        App.reloadAllCaches();
    }

    @Test
    public void poemsAreFoundByAWordOfTheirLinesAndAnEmptyKeywordIsRefused() throws Exception {
        PoetryTests.newUser(server, "13700004001");
        SearchPoetryActivity search = Robolectric.buildActivity(SearchPoetryActivity.class).setup().get();
        // Gives the activity a focused view, as the search input would hold on a device, for code
        // that reads the current focus when search is pressed.
        shadowOf(search).setCurrentFocus(search.searchInput);
        // With the input still empty, pressing search must be refused with this toast.
        click(search.contentView, R.id.tv_search);
        assertEquals("请输入搜索关键字", TestSupport.toastText());

        type(search.contentView, R.id.et_search, "明月");
        click(search.contentView, R.id.tv_search);
        // Results arrive asynchronously, so settle waits until all four rows show before the exact
        // order is compared.
        settle(() -> texts(search.recyclerView).size() == 4);
        assertEquals(Arrays.asList("静夜思", "出塞", "水调歌头·明月几时有", "泊船瓜洲"), texts(search.recyclerView));
        tap(search.recyclerView, "出塞");
        // While trials remain, the tap opens the detail screen, and p14 is the id the server gives
        // that poem.
        assertEquals("p14", next(search, PoetryDesActivity.class).getStringExtra("poetry_des_id"));

        // With the poem trial counter at 0, the next tap must lead to the VIP screen instead of
        // the detail screen.
        PrefsUtils.putInt2(App.instance, "POETRY_TRY_NUMB", 0);
        tap(search.recyclerView, "静夜思");
        next(search, VipActivity.class);

        type(search.contentView, R.id.et_search, "雪山飞狐"); // no match: the old rows go, the empty text shows
        click(search.contentView, R.id.tv_search);
        // Waits for loading layout status 1, the state this test expects after a search with no
        // match, then checks that no item is left.
        settle(() -> search.loadingLayout.getStatus() == 1);
        assertTrue(search.items.isEmpty());
    }

    @Test
    public void poetsAreFoundByNameAndOpenAfterLogIn() throws Exception {
        // No one is logged in here, so the first tap on a poet must go to phone log-in.
        SearchPoetsActivity search = Robolectric.buildActivity(SearchPoetsActivity.class).setup().get();
        shadowOf(search).setCurrentFocus(search.searchInput);
        type(search.contentView, R.id.et_search, "李");
        click(search.contentView, R.id.tv_search);
        settle(() -> texts(search.recyclerView).size() == 3);
        assertEquals(Arrays.asList("李白", "李商隐", "李清照"), texts(search.recyclerView));
        tap(search.recyclerView, "李清照");
        next(search, LoginByPhoneActivity.class);

        // After a user logs in, the same row, still on screen, opens the poet's detail with the
        // PoetBean passed as a parcelable.
        PoetryTests.newUser(server, "13700004002");
        tap(search.recyclerView, "李清照");
        assertEquals("a17", ((PoetBean) next(search, PoetDesActivity.class).getParcelableExtra("Poet_Bean")).getId());

        type(search.contentView, R.id.et_search, "白居");
        click(search.contentView, R.id.tv_search);
        // A narrower keyword must replace the three earlier rows with its single match rather than
        // add to them.
        settle(() -> texts(search.recyclerView).equals(Arrays.asList("白居易")));
        assertTrue(search.items.size() == 1);

        type(search.contentView, R.id.et_search, "张三丰");
        click(search.contentView, R.id.tv_search);
        settle(() -> search.loadingLayout.getStatus() == 1);
        assertTrue(search.items.isEmpty());
    }
}
