/*
 * Tests the paper library screen against a class-wide AppServer. openLibrary builds the screen and
 * waits for twelve papers and more than one filter chip; PaperDetailActivityTest also calls it.
 * One test narrows the list by paper type and then by region. The other checks that tapping
 * download without a logged-in user starts phone login.
 */
package com.fenvorix.spk.ui.aty;

import static com.fenvorix.spk.TestSupport.waitFor;
import static com.fenvorix.spk.ui.aty.PaperTests.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.R;
import com.fenvorix.spk.login_mobile.LoginByPhoneActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;

/** D1: the paper library; its filters narrow the list, and a download needs a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class PaperDownloadActivityTest {

    static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = AppServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static PaperDownloadActivity openLibrary() {
        PaperDownloadActivity library = Robolectric.buildActivity(PaperDownloadActivity.class).setup().get();
        // More than one chip is required because the tests use the chip at index 1, not index 0.
        waitFor(() -> library.paperAdapter.getItemCount() == 12 && library.filterAdapter.getItemCount() > 1);
        return library;
    }

    @Test
    public void paperTypeAndRegionNarrowTheList() {
        PaperDownloadActivity library = openLibrary();
        assertEquals("共12份试卷", library.countTextView.getText().toString());

        TextView chip = row(library.filterRecyclerView, 1).findViewById(R.id.tv_tag);
        assertEquals("期中试卷", chip.getText().toString());
        // The chip narrows 12 papers to 5. The count text is awaited because the list reloads from
        // the server.
        row(library.filterRecyclerView, 1).performClick();
        waitFor(() -> library.countTextView.getText().toString().equals("共5份试卷"));

        library.regionTextView.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView provinces = sheet.findViewById(R.id.rv_province);
        RecyclerView regions = sheet.findViewById(R.id.rv_city);
        // Picking the first province fills the district list asynchronously, with 4 rows. The
        // first district plus confirm narrows the list to 2 and labels the region view.
        row(provinces, 0).performClick();
        waitFor(() -> regions.getAdapter().getItemCount() == 4);
        assertEquals("海淀区", ((TextView) row(regions, 0).findViewById(R.id.tv_province_name)).getText().toString());
        row(regions, 0).performClick();
        sheet.findViewById(R.id.tv_confirm).performClick();

        waitFor(() -> library.countTextView.getText().toString().equals("共2份试卷"));
        assertEquals("海淀区", library.regionTextView.getText().toString());
        // Every remaining paper must satisfy both filters; the file name is the assertion message,
        // so a failure names the paper.
        for (PaperDownloadActivity.PaperItem paper : library.paperAdapter.papers) {
            assertEquals("期中试卷", paper.paperType);
            assertTrue(paper.fileName, paper.fileName.contains("北京市海淀区"));
        }
    }

    @Test
    public void downloadAsksALoggedOutUserToLogIn() {
        PaperDownloadActivity library = openLibrary();
        // This test logs no one in, so the row's download control starts phone login instead of a
        // download.
        row(library.paperRecyclerView, 0).findViewById(R.id.frame_download).performClick();
        assertEquals(LoginByPhoneActivity.class.getName(),
                shadowOf(library).getNextStartedActivity().getComponent().getClassName());
    }
}
