/*
 * Drives the poetry home screen and the poem lists it opens under Robolectric, against an
 * in-process AppServer that is started once for the class and stopped after the last test. Each
 * test first clears the app's caches so that no login from an earlier test carries over. It then
 * opens PoetryActivity through openHome, which waits until the home fragment has created the
 * fragments of its four tabs. The PoetryTests helpers lay views out, read their texts and keep the
 * main looper turning while they wait, so assertions run only after server data is bound. A tap
 * that starts a screen is checked through the next started intent, and that intent then builds the
 * target activity.
 */
package com.fenvorix.spk.ui.aty;

import static com.fenvorix.spk.ui.aty.PoetryTests.child;
import static com.fenvorix.spk.ui.aty.PoetryTests.count;
import static com.fenvorix.spk.ui.aty.PoetryTests.next;
import static com.fenvorix.spk.ui.aty.PoetryTests.settle;
import static com.fenvorix.spk.ui.aty.PoetryTests.tap;
import static com.fenvorix.spk.ui.aty.PoetryTests.texts;
import static com.fenvorix.spk.ui.aty.PoetryTests.view;
import static com.fenvorix.spk.TestSupport.showsPicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.fragment.CaodaiPoetryFragment;
import app.fragment.FormPoetryFragment;
import app.fragment.HotPoetryFragment;
import app.fragment.PoetryFragment;
import app.fragment.TypePoetryFragment;

import com.fenvorix.spk.App;
import com.fenvorix.spk.R;
import com.fenvorix.spk.model.PoetryTypeBean;
import com.fenvorix.spk.utils.PrefsUtils;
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

/** P1 poetry home (hot types and poets, all types with a filter, dynasties with their poets, forms); P2 poem lists. */
@RunWith(RobolectricTestRunner.class)
public class PoetryActivityTest {

    /**
     * Shared by every test in the class: set before the first test runs and stopped after the last
     * one.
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

    @Before
    public void loggedOut() {
        // Clears cached app state so that a user logged in by an earlier test does not leak in;
        // tests that need a user log one in after this.
        App.reloadAllCaches();
    }

    private static PoetryFragment openHome() {
        // setup() takes the activity through create, start and resume, so its fragment is attached
        // before it is looked up.
        PoetryActivity screen = Robolectric.buildActivity(PoetryActivity.class).setup().get();
        // Takes the first fragment of the activity as the poetry home; the cast fails the test if
        // another fragment comes first.
        PoetryFragment home = (PoetryFragment) screen.getSupportFragmentManager().getFragments().get(0);
        // Waits for the four tab fragments, because child() throws when the fragment it looks for
        // has not been added yet.
        settle(() -> home.getChildFragmentManager().getFragments().size() >= 4);
        return home;
    }

    @Test
    public void homeShowsHotTypesAndPoetsAllTypesWithAFilterDynastyPoetsPagedAndForms() {
        PoetryFragment home = openHome();
        assertEquals("热门", home.tabLayout.getTabAt(0).getText().toString());
        assertEquals("形式", home.tabLayout.getTabAt(3).getText().toString());

        HotPoetryFragment hot = child(home, HotPoetryFragment.class);
        // count returns -1 until the list and its adapter exist, so the wait keeps polling until
        // the server rows are bound: 8 types and 9 poets.
        settle(() -> count(hot.rootView, R.id.rtv_poetryType) == 8 && count(hot.rootView, R.id.rtv_PoetType) == 9);
        assertTrue(texts(hot.rootView).containsAll(Arrays.asList("诗词类型", "作者", "李白", "杜甫")));
        // The type picture loads asynchronously, so the test waits for it instead of asserting at
        // once.
        settle(() -> showsPicture(view(hot.rootView, R.id.img_poetrytype)));

        home.tabLayout.getTabAt(1).select();
        TypePoetryFragment types = child(home, TypePoetryFragment.class);
        settle(() -> count(types.rootView, R.id.recycler_view) == 9);
        // Typing filters the type list in place; with this text, two of the nine types remain, in
        // server order.
        types.searchInput.setText("古诗");
        assertEquals(Arrays.asList("小学古诗", "初中古诗"), texts(types.typeRecycler));
        // Clearing the filter must bring back all nine types.
        types.searchInput.setText("");
        assertEquals(9, count(types.rootView, R.id.recycler_view));

        home.tabLayout.getTabAt(2).select();
        CaodaiPoetryFragment poets = child(home, CaodaiPoetryFragment.class);
        // The dynasty tab starts on its first dynasty, whose poet list holds a single name.
        settle(() -> count(poets.rootView, R.id.caodai_recycler) == 8 && texts(poets.poetRecycler).equals(Arrays.asList("屈原")));
        // A tap or a load-more is only honoured once the refresh layout is idle again.
        PoetryTests.idle(poets.refreshLayout);
        tap(poets.caodaiRecycler, "唐");
        // Tapping a dynasty replaces the poet list with that dynasty's first page of 9 poets.
        settle(() -> texts(poets.poetRecycler).size() == 9);
        PoetryTests.idle(poets.refreshLayout);
        // Loading more appends the second page, taking the list from 9 rows to 11.
        poets.refreshLayout.autoLoadMore();
        settle(() -> texts(poets.poetRecycler).size() == 11);
        assertTrue(texts(poets.poetRecycler).containsAll(Arrays.asList("李白", "王之涣")));

        home.tabLayout.getTabAt(3).select();
        FormPoetryFragment forms = child(home, FormPoetryFragment.class);
        settle(() -> count(forms.rootView, R.id.recycler) == 7);
        // Once its 7 rows arrive, the form list must leave its loading layout in the success
        // state.
        assertEquals(LoadingLayout.Success, forms.loadingLayout.getStatus());
        settle(() -> showsPicture(view(forms.rootView, R.id.iv)));
    }

    @Test
    public void aTypeOpensItsPoemsAndATypeWithGroupsOpensThem() throws Exception {
        // Logs in a user with the trial counters of a new install, so the poem lists open without
        // the VIP gate.
        PoetryTests.newUser(server, "13700001001");
        PoetryFragment home = openHome();
        home.tabLayout.getTabAt(1).select();
        TypePoetryFragment types = child(home, TypePoetryFragment.class);
        settle(() -> count(types.rootView, R.id.recycler_view) == 9);

        // A plain type opens PoetWorksActivity and passes the type bean as a parcelable extra; the
        // server chooses the poems by the bean's id.
        tap(types.typeRecycler, "送别");
        Intent poemsOfType = next(home.getActivity(), PoetWorksActivity.class);
        assertEquals("t4", ((PoetryTypeBean) poemsOfType.getParcelableExtra("Poetry_Type_Bean")).getId());
        // The intent the shadow recorded is replayed to build the next screen, as the system would
        // start it.
        PoetWorksActivity works = Robolectric.buildActivity(PoetWorksActivity.class, poemsOfType).setup().get();
        settle(() -> texts(works.recyclerView).size() == 3);
        assertEquals(Arrays.asList("赠汪伦", "黄鹤楼送孟浩然之广陵", "赋得古原草送别"), texts(works.recyclerView));

        // A type with groups opens WorksActivity instead; its list puts each group header, such as
        // a grade, above the poems of that group.
        tap(types.typeRecycler, "小学古诗");
        WorksActivity groups = Robolectric.buildActivity(WorksActivity.class, next(home.getActivity(), WorksActivity.class))
                .setup().get();
        // A later group header being bound shows that the whole grouped list has arrived, so the
        // first nine rows can then be checked.
        settle(() -> texts(groups.recyclerView).contains("三年级"));
        assertEquals(Arrays.asList("一年级", "静夜思", "春晓", "登鹳雀楼", "二年级", "望庐山瀑布", "绝句", "赋得古原草送别", "咏柳"),
                texts(groups.recyclerView).subList(0, 9));
        tap(groups.recyclerView, "春晓");
        // A poem row opens the detail screen with only the poem id.
        assertEquals("p12", next(groups, PoetryDesActivity.class).getStringExtra("poetry_des_id"));
    }

    @Test
    public void aFormListsItsPoemsPagedAndWithoutTriesAPoemOpensTheVipScreen() throws Exception {
        PoetryTests.newUser(server, "13700001002");
        PoetryFragment home = openHome();
        home.tabLayout.getTabAt(3).select();
        FormPoetryFragment forms = child(home, FormPoetryFragment.class);
        settle(() -> count(forms.rootView, R.id.recycler) == 7);
        // Lays the list out so that the row at position 1 has a view holder;
        // findViewHolderForAdapterPosition returns null for rows that are not bound.
        PoetryTests.laidOut(forms.recyclerView);
        forms.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();

        PoetWorksActivity works = Robolectric.buildActivity(PoetWorksActivity.class, next(home.getActivity(), PoetWorksActivity.class))
                .setup().get();
        // The first page of this form holds 8 poems.
        settle(() -> texts(works.recyclerView).size() == 8);
        PoetryTests.idle(works.refreshLayout);
        works.refreshLayout.autoLoadMore();
        // Loading more adds 7 poems, so the list grows from 8 rows to 15.
        settle(() -> texts(works.recyclerView).size() == 15);
        assertTrue(texts(works.titleBar).contains("七言绝句"));

        // With no poetry tries left, tapping a poem must open the VIP screen instead of the poem's
        // detail.
        PrefsUtils.putInt2(App.instance, "POETRY_TRY_NUMB", 0);
        tap(works.recyclerView, "出塞");
        next(works, VipActivity.class);
    }
}
