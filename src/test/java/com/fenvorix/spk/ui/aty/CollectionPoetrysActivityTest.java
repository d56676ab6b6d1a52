/*
 * Checks collected poems in two places, the standalone list and the poetry tab of the favourites
 * screen, against a local AppServer. Poems are collected by posting straight to the server, the
 * screens load them asynchronously, and settle waits until the rows show up. Tapping a poem starts
 * VipActivity until the user is made VIP. After that, the same rows start PoetryDesActivity with
 * the poem's id.
 */
package com.fenvorix.spk.ui.aty;

import static com.fenvorix.spk.TestSupport.click;
import static com.fenvorix.spk.ui.aty.PoetryTests.next;
import static com.fenvorix.spk.ui.aty.PoetryTests.settle;
import static com.fenvorix.spk.ui.aty.PoetryTests.tap;
import static com.fenvorix.spk.ui.aty.PoetryTests.texts;
import static org.junit.Assert.assertEquals;

import app.fragment.PoetryCollectFragment;

import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.model.UserEntity;
import com.weavey.loading.lib.LoadingLayout;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import server.AppServer;

/** P6 collected poems (CollectionPoetrysActivity and the favourites screen's poetry tab): newest first; opening one needs VIP. */
@RunWith(RobolectricTestRunner.class)
public class CollectionPoetrysActivityTest {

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
        // Runs before each test so that no user cached by an earlier test remains; each test then
        // creates its own user.
        App.reloadAllCaches();
    }

    @Test
    public void theCollectedPoemsListNewestFirstAndOpenOnlyForVip() throws Exception {
        UserEntity user = PoetryTests.newUser(server, "13700005001");
        // p12 is collected before p1, so newest first puts p1's title, 静夜思, at the top.
        PoetryTests.post(server, "poetry/u/collect", "uid", user.getId(), "contentId", "p12");
        PoetryTests.post(server, "poetry/u/collect", "uid", user.getId(), "contentId", "p1");
        CollectionPoetrysActivity collected = Robolectric.buildActivity(CollectionPoetrysActivity.class).setup().get();
        settle(() -> texts(collected.recyclerView).size() == 2);
        assertEquals(Arrays.asList("静夜思", "春晓"), texts(collected.recyclerView));

        tap(collected.recyclerView, "春晓");
        // Before VIP, a tap starts VipActivity; next consumes that intent and checks its class.
        next(collected, VipActivity.class);

        CollectionActivity favourites = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        click(favourites.contentView, R.id.tab_poetry);
        // The fragment is found by the tag the favourites screen gives it. Its rootView is null
        // until the view is created, which is why the wait checks it first.
        PoetryCollectFragment tab = (PoetryCollectFragment) favourites.getSupportFragmentManager().findFragmentByTag("tag_poetry");
        settle(() -> tab.rootView != null && texts(tab.rootView.findViewById(R.id.recycler_view)).size() == 2);
        assertEquals(Arrays.asList("静夜思", "春晓"), texts(tab.rootView.findViewById(R.id.recycler_view)));

        // Both screens stay open while the user becomes VIP and are tapped again without being
        // rebuilt.
        PoetryTests.becomeVip(server, user);
        tap(PoetryTests.view(tab.rootView, R.id.recycler_view), "静夜思");
        assertEquals("p1", next(favourites, PoetryDesActivity.class).getStringExtra("poetry_des_id"));
        tap(collected.recyclerView, "春晓");
        // 春晓 now opens with p12, the poem collected first.
        assertEquals("p12", next(collected, PoetryDesActivity.class).getStringExtra("poetry_des_id"));
    }

    @Test
    public void withNothingCollectedTheScreenSaysSo() throws Exception {
        PoetryTests.newUser(server, "13700005002");
        CollectionPoetrysActivity collected = Robolectric.buildActivity(CollectionPoetrysActivity.class).setup().get();
        // The loading layout switches to its Empty state, and the only text it shows is the empty
        // message.
        settle(() -> collected.loadingLayout.getStatus() == LoadingLayout.Empty);
        assertEquals(Arrays.asList("你还没有收藏作品！"), texts(collected.loadingLayout));
    }
}
