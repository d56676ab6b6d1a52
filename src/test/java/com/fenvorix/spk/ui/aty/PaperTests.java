package com.fenvorix.spk.ui.aty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fenvorix.spk.App;
import com.fenvorix.spk.TestSupport;
import com.fenvorix.spk.utils.PaperDownloadUtils;
import com.fenvorix.spk.utils.PrefsUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.AppServer;

/** The paper tests' list rows, the system's download service, and server look-ups. */
final class PaperTests {

    private PaperTests() {
    }

    /** Lays a list out on a 1080×2000 screen and returns its row i. */
    static View row(ViewGroup list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list.getChildAt(i);
    }

    /** Like TestSupport.waitFor, and lets the app's delayed tasks (download polling, results) come due. */
    static void waitLong(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) App.instance.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Does what the system's download service does with the app's request: fetches its URL into its destination,
     * marks it successful and broadcasts the completion. Returns the file once the app says the download is done.
     */
    static File completeDownload() throws IOException {
        waitLong(() -> PaperDownloadUtils.downloadId >= 0 && downloads().getRequest(PaperDownloadUtils.downloadId) != null);
        File file = complete(PaperDownloadUtils.downloadId);
        waitLong(() -> "下载完成！".equals(TestSupport.toastText()));
        return file;
    }

    /** The same for the update package, whose request must fetch {@code url}. */
    static File completeApkDownload(String url) throws IOException {
        long id = Long.parseLong(PrefsUtils.getString2(App.instance, "APK_DOWNLOAD_ID"));
        assertEquals(url, shadowOf(downloads().getRequest(id)).getUri().toString());
        return complete(id);
    }

    private static File complete(long id) throws IOException {
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(id));
        File file = new File(request.getDestination().getPath());
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(request.getUri().toString()).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new AssertionError("download failed: " + response.code() + " " + request.getUri());
            }
            byte[] body = response.body().bytes();
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), body);
            request.setTotalSize(body.length);
            request.setBytesSoFar(body.length);
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        App.instance.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        return file;
    }

    /** A form POST to the app server replacement, answered as JSON. */
    static JsonObject post(AppServer server, String path, String... keysAndValues) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.add(keysAndValues[i], keysAndValues[i + 1]);
        }
        Request request = new Request.Builder().url(server.url() + "/api.example/appManage/" + path).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new Gson().fromJson(response.body().string(), JsonObject.class);
        }
    }
}
