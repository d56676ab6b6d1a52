/*
 * Searches papers from the library screen and downloads a result. openSearch() gets to the search
 * screen the way a user does: it opens the library through PaperDownloadActivityTest, taps its
 * filter icon, and builds SearchPaperActivity from the intent that tap started, while search()
 * types a keyword and taps the search button. The tests cover a logged-in search and download
 * whose saved file is named after the paper title, a blank keyword refused with a toast, a keyword
 * with no match showing the empty state, and a logged-out download that starts the phone login
 * screen.
 */
package com.fenvorix.spk.ui.aty;

import static com.fenvorix.spk.TestSupport.waitFor;
import static com.fenvorix.spk.ui.aty.PaperTests.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvorix.spk.R;
import com.fenvorix.spk.TestSupport;
import com.fenvorix.spk.login_mobile.LoginByPhoneActivity;
import com.weavey.loading.lib.LoadingLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.AppServer;

/** D3: searching papers from the library and downloading from the results. */
@RunWith(RobolectricTestRunner.class)
public class SearchPaperActivityTest {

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

    static SearchPaperActivity openSearch() {
        PaperDownloadActivity library = PaperDownloadActivityTest.openLibrary();
        library.filterIconView.performClick();
        // The filter icon's click starts the search screen, and that started intent builds the
        // activity under test.
        return Robolectric.buildActivity(SearchPaperActivity.class, shadowOf(library).getNextStartedActivity()).setup().get();
    }

    static void search(SearchPaperActivity search, String keyword) {
        // Types the keyword into Sspt, then clicks sou to run the search.
        TestSupport.type(search.contentView, R.id.Sspt, keyword);
        TestSupport.click(search.contentView, R.id.sou);
    }

    @Test
    public void searchThenDownloadFromTheResults() throws Exception {
        TestSupport.logIn(server, "13800008101");
        SearchPaperActivity search = openSearch();
        search(search, "数学");
        // A maths search returns three papers, and each title contains the keyword.
        waitFor(() -> search.adapter.getItemCount() == 3);
        for (int i = 0; i < 3; i++) {
            assertTrue(search.adapter.items.get(i).title.contains("数学"));
        }
        // PaperTests.completeDownload() finishes the download that the second row's icon began and
        // returns the saved file, whose name is the paper title.
        row(search.recyclerView, 1).findViewById(R.id.iv_exam_download).performClick();
        File file = PaperTests.completeDownload();
        assertEquals(search.adapter.items.get(1).title, file.getName());
        assertTrue(file.length() > 0);
    }

    @Test
    public void emptyKeywordIsRefusedAndNoMatchSaysSo() {
        SearchPaperActivity search = openSearch();
        // A keyword of spaces alone counts as empty and is refused with a toast.
        search(search, "   ");
        assertEquals("请输入搜索内容", TestSupport.toastText());
        // An astronomy keyword matches no paper.
        search(search, "天文");
        // the stand-in's empty view: its third child (after the list and the loading view)
        TextView empty = (TextView) ((ViewGroup) search.loadingLayout.getChildAt(2)).getChildAt(0);
        // The test waits for the empty text, then checks that the layout is in its empty status
        // and the list holds no rows.
        waitFor(() -> empty.getText().toString().equals("没有找到相关试卷"));
        assertEquals(LoadingLayout.Empty, search.loadingLayout.getStatus());
        assertEquals(0, search.adapter.getItemCount());
    }

    @Test
    public void downloadFromTheResultsAsksALoggedOutUserToLogIn() {
        // This test never logs in, so the download tap leads to the phone login screen instead of
        // a download.
        SearchPaperActivity search = openSearch();
        search(search, "英语");
        waitFor(() -> search.adapter.getItemCount() == 2);
        row(search.recyclerView, 0).findViewById(R.id.iv_exam_download).performClick();
        assertEquals(LoginByPhoneActivity.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }
}
