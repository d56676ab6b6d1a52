/*
 * Exercises the paper detail screen as reached from the library list, against a class-wide
 * AppServer. openFromLibrary reuses PaperDownloadActivityTest.openLibrary and clicks a row. It
 * builds PaperDetailActivity from the recorded intent and waits until the paper has loaded and the
 * expected number of page views exists: 2 for a non-VIP user, 6 for a VIP one. Each test logs in
 * its own user number. Favourites are checked with a direct form POST to the server, and downloads
 * through PaperTests.completeDownload, which plays the system download service.
 */
package com.fenvorix.spk.ui.aty;

import static com.fenvorix.spk.TestSupport.waitFor;
import static com.fenvorix.spk.ui.aty.PaperTests.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;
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

/** D2: a paper's detail from the library: information, pages (non-VIP: two, the second locked), favourite, download. */
@RunWith(RobolectricTestRunner.class)
public class PaperDetailActivityTest {

    static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = AppServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Opens the library's row i (sorted latest first) as the app does, and waits for its detail and pages. */
    static PaperDetailActivity openFromLibrary(int i, int pagesShown) {
        PaperDownloadActivity library = PaperDownloadActivityTest.openLibrary();
        row(library.paperRecyclerView, i).performClick();
        Intent intent = shadowOf(library).getNextStartedActivity();
        PaperDetailActivity detail = Robolectric.buildActivity(PaperDetailActivity.class, intent).setup().get();
        // Both conditions are awaited, because page views and paper data can arrive separately and
        // the tests read both.
        waitFor(() -> detail.paper != null && detail.imageContainer.getChildCount() == pagesShown);
        return detail;
    }

    @Test
    public void nonVipSeesTwoPagesTheSecondLockedOpensVip() throws Exception {
        TestSupport.logIn(server, "13800008001");
        PaperDetailActivity detail = openFromLibrary(0, 2);
        assertEquals("2025年广东省广州市中考数学真题试卷.pdf", detail.titleText.getText().toString());
        assertEquals("广东卷 - 共6页 - 0.3MB - 1320次下载", detail.infoText.getText().toString());
        assertEquals("含答案解析", detail.analysisText.getText().toString());

        // A locked page is a FrameLayout; tapping it starts VipActivity, while the first page
        // opens the photo viewer, whose index "1/2" counts only the two pages shown.
        assertTrue(detail.imageContainer.getChildAt(1) instanceof FrameLayout);
        detail.imageContainer.getChildAt(1).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        detail.imageContainer.getChildAt(0).performClick();
        Intent pages = shadowOf(detail).getNextStartedActivity();
        PaperPhotoActivity photos = Robolectric.buildActivity(PaperPhotoActivity.class, pages).setup().get();
        assertEquals("1/2", ((TextView) photos.findViewById(R.id.tv_page_index)).getText().toString());
    }

    @Test
    public void vipSeesEveryPageUnlocked() throws Exception {
        UserEntity user = TestSupport.logIn(server, "13800008002");
        // The user logs in again after the server flag is set, since the first login's user data
        // was fetched before it.
        server.setVip(user.getId(), true);
        TestSupport.logIn(server, "13800008002");
        PaperDetailActivity detail = openFromLibrary(0, 6);
        // With VIP, index 1 is no longer a FrameLayout, and all six pages are laid out.
        assertFalse(detail.imageContainer.getChildAt(1) instanceof FrameLayout);
    }

    @Test
    public void favouriteIsKeptByTheServer() throws Exception {
        UserEntity user = TestSupport.logIn(server, "13800008003");
        PaperDetailActivity detail = openFromLibrary(1, 2);
        // After the toast, the icon state is checked, and then the server is asked directly so the
        // result does not rest on the app's own view state.
        detail.favoriteLayout.performClick();
        waitFor(() -> "收藏成功".equals(TestSupport.toastText()));
        assertTrue(detail.favoriteIcon.isSelected());
        assertTrue(PaperTests.post(server, "app/examdownload/u/favoriteStatus", "uid", user.getId(),
                "id", detail.paperId).get("data").getAsBoolean());
    }

    @Test
    public void downloadEndsWithTheFileOnDiskAndInMyDownloads() throws Exception {
        TestSupport.logIn(server, "13800008004");
        PaperDetailActivity detail = openFromLibrary(2, 2);
        detail.downloadLayout.performClick();
        // The file size must equal the listed size in MB × 1024 × 1024, rounded; for example 0.3
        // MB gives 314572.8, which rounds to 314573 bytes.
        File file = PaperTests.completeDownload();
        assertEquals(detail.fileName, file.getName());
        assertEquals(Math.round(detail.paper.getFileSizeMb() * 1024 * 1024), file.length());

        // A new MyDownloadActivity must list exactly this one file under its name.
        MyDownloadActivity mine = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
        waitFor(() -> mine.adapter.getItemCount() == 1);
        assertEquals(detail.fileName, mine.adapter.items.get(0).title);
    }
}
