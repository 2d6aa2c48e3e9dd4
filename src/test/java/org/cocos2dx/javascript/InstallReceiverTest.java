/*
 * Exercises the app update. AppActivity.downloadApk queues a DownloadManager request into the
 * public Downloads folder, and the progress reaches JS as onAndroidDownloadApk(total,soFar)
 * scripts. A DOWNLOAD_COMPLETE broadcast then starts the installer if the file is there, or queues
 * the download again if it is missing. Device gives each test mounted storage and a started
 * AppActivity.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;

/** The app update: AppActivity.downloadApk (JS), progress to JS, install on DOWNLOAD_COMPLETE. */
@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {
    private Device device;
    private ShadowDownloadManager downloads;
    private File apk;

    @Before
    public void start() {
        device = new Device();
        downloads = shadowOf(device.activity.getSystemService(DownloadManager.class));
        apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "hetago.apk");
    }

    private ShadowDownloadManager.ShadowRequest lastRequest() {
        DownloadManager.Request request = null;
        // Ids are scanned up to and including the count, and the last non-null request is kept, so
        // the newest request is found whether ids start at 0 or 1.
        for (long id = 0; id <= downloads.getRequestCount(); id++) {
            if (downloads.getRequest(id) != null) {
                request = downloads.getRequest(id);
            }
        }
        return shadowOf(request);
    }

    /** the download runs to its end, and the progress timer reports it and stops */
    private void progress(ShadowDownloadManager.ShadowRequest request, long total, long soFar) throws Exception {
        // The sizes are set on the shadow request, where the download query reads them.
        request.setTotalSize(total);
        request.setBytesSoFar(soFar);
        String script = "onAndroidDownloadApk(" + total + "," + soFar + ")";
        // Progress is read by a timer off the test thread, so this polls up to 50 times at 100 ms,
        // about 5 s, for the expected script.
        for (int i = 0; i < 50 && !script.equals(JsBridge.last()); i++) {
            Thread.sleep(100);
        }
        assertEquals(script, JsBridge.last());
    }

    private void complete() {
        device.activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Receivers run on the main looper, and idling it delivers the broadcast before the test
        // checks.
        shadowOf(device.activity.getMainLooper()).idle();
    }

    @Test
    public void downloadApkReportsProgressThenInstalls() throws Exception {
        AppActivity.downloadApk("http://localhost/app.apk");
        ShadowDownloadManager.ShadowRequest request = lastRequest();
        assertEquals(Uri.fromFile(apk), request.getDestination());
        progress(request, 100, 40);
        progress(request, 100, 100);

        // Writing content gives the completion a file to find, so it starts the installer.
        Files.write(apk.toPath(), new byte[]{1});
        complete();
        Intent install = shadowOf(device.activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed to the installer as a FileProvider content URI, not a file URI.
        assertEquals("content://com.hetao101.reading.file_provider/download/hetago.apk", install.getDataString());
    }

    @Test
    public void missingApkIsDownloadedAgainOnce() throws Exception {
        AppActivity.downloadApk("http://localhost/app.apk");
        int requests = downloads.getRequestCount();

        // No file was written, so the completion starts nothing and queues one more download.
        complete();

        assertNull(shadowOf(device.activity.getApplication()).getNextStartedActivity());
        assertEquals(requests + 1, downloads.getRequestCount());
        progress(lastRequest(), 10, 10);

        // the second download failed too
        complete();
        // A second failure queues nothing more, so there is at most one retry per downloadApk
        // call.
        assertEquals(requests + 1, downloads.getRequestCount());

        AppActivity.downloadApk("http://localhost/app.apk");
        complete();
        // A new downloadApk call starts counting again: its own request plus one retry bring the
        // total to requests+3.
        assertEquals(requests + 3, downloads.getRequestCount());
    }
}
