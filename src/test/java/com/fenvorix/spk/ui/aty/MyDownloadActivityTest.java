/*
 * Tests my downloads against a local AppServer, with each test logging in its own user. The first
 * test records a download of paper p1005 on the server through PaperTests.post, then checks the
 * row's title and download count. It checks that clicking the row downloads the file again under
 * the paper's title, and that the row's arrow opens PaperDetailActivity with the paper id. The
 * second test, with nothing downloaded, waits for the status view and its retry button.
 */
package com.fenvorix.spk.ui.aty;

import static com.fenvorix.spk.TestSupport.waitFor;
import static com.fenvorix.spk.ui.aty.PaperTests.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenvorix.spk.R;
import com.fenvorix.spk.TestSupport;
import com.fenvorix.spk.model.UserEntity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.AppServer;

/** D4: my downloads: the list, downloading a paper again, opening its detail; none yet shows the empty state. */
@RunWith(RobolectricTestRunner.class)
public class MyDownloadActivityTest {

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
    public void listsDownloadsDownloadsAgainAndOpensTheDetail() throws Exception {
        UserEntity user = TestSupport.logIn(server, "13800008201");
        // Recording the download on the server gives the list its single row without going through
        // the paper screens.
        PaperTests.post(server, "app/examdownload/u/downloadUrl", "uid", user.getId(), "id", "p1005");
        MyDownloadActivity mine = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
        // The list loads asynchronously; the adapter count reaching 1 shows that the server's
        // answer has arrived.
        waitFor(() -> mine.adapter.getItemCount() == 1);
        View row = row(mine.findViewById(R.id.download_recycler_view), 0);
        assertEquals("2024-2025学年上海市徐汇区九年级上学期期末化学试卷.pdf",
                ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("241次下载", ((TextView) row.findViewById(R.id.video_list_num)).getText().toString());

        // The row click starts the download again; PaperTests.completeDownload lets it finish and
        // returns the saved file.
        row.performClick();
        File file = PaperTests.completeDownload();
        assertEquals("2024-2025学年上海市徐汇区九年级上学期期末化学试卷.pdf", file.getName());

        // The arrow, not the row itself, opens the detail, with the id passed as "paper_id".
        row.findViewById(R.id.iv_arrow).performClick();
        Intent detail = shadowOf(mine).getNextStartedActivity();
        assertEquals(PaperDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("p1005", detail.getStringExtra("paper_id"));
    }

    @Test
    public void noDownloadsYetShowsTheEmptyState() throws Exception {
        TestSupport.logIn(server, "13800008202");
        MyDownloadActivity mine = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
        // A user without downloads gets the status view instead of rows, so the test waits for it
        // to become visible.
        waitFor(() -> mine.statusView.getVisibility() == View.VISIBLE);
        assertEquals(0, mine.adapter.getItemCount());
        assertEquals(View.VISIBLE, mine.statusView.findViewById(R.id.btn_retry).getVisibility());
    }
}
