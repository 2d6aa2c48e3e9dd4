/*
 * Downloads an APK with the system DownloadManager to a fixed file name in the public Downloads
 * folder, reports progress to JavaScript, and opens the package installer when a download-complete
 * broadcast arrives. downloadApk queues the request and starts a Timer that polls the
 * DownloadManager every 100 ms. Each poll sends total and downloaded bytes to the JS function
 * onAndroidDownloadApk on the Cocos GL thread. onReceive calls installApk, which either starts the
 * installer or, if the file is missing, cancels the timer and downloads again. All state is
 * static: setAppActivity must run before downloadApk, and a new download replaces the stored URL,
 * id and timer.
 */
package org.cocos2dx.javascript;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class InstallReceiver extends BroadcastReceiver {

    public static final Uri CONTENT_URI = Uri.parse("content://download");
    /**
     * The URL and context of the latest downloadApk call, kept so installApk can start the same
     * download again when the file is missing.
     */
    private static String sApkUrl = "";
    private static Context sContext;
    private static DownloadManager downloadManager;
    /**
     * Id returned by enqueue, used to filter the progress query to this download only.
     */
    private static long lastDownloadId;
    private static Cocos2dxActivity sAppActivity;
    /**
     * Shared by the polling task, which cancels it when the download is complete, and installApk,
     * which cancels it when the file is missing.
     */
    private static Timer sTimer;
    // JS 的一次下载在文件缺失时只重新下载一次：downloadApk 清零，重新下载之后才置位
    private static boolean sRetried;

    /**
     * Progress must go through the activity's GL thread because the JS bridge is evaluated there;
     * sAppActivity must already be set, since the first poll runs at once.
     */
    private static void callOnGlThread(final long totalSize, final long bytesSoFar) {
        sAppActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String script = "onAndroidDownloadApk(" + totalSize + "," + bytesSoFar + ")";

                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    public static void downloadApk(Context context, String apkUrl) throws PackageManager.NameNotFoundException {
        sContext = context;
        sApkUrl = apkUrl;
        sRetried = false;
        String fileToDelete = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/hetago.apk";

        // The old file is removed first so the new download is written to the same fixed path that
        // installApk checks later.
        FileUtil.deleteFile(fileToDelete);
        boolean exists = FileUtil.isFileExists(fileToDelete);

        Log.d("DOWNLOAD", fileToDelete + " == " + exists);

        Uri uri = Uri.parse(apkUrl);
        //创建下载任务
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        //在通知栏中显示，下载完成后也显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Either mobile data or Wi-Fi may be used, and roaming is allowed.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(true);

        // The MIME type is looked up from the extension at the end of the URL.
        request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(apkUrl)));

        request.setTitle("download...");

        request.setVisibleInDownloadsUi(true);

        //设置下载后文件存放的位置
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "hetago.apk");
        //将下载请求放入队列
        lastDownloadId = downloadManager.enqueue(request);

        //查询列表
        final DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(lastDownloadId);

        // 定时查询下载进度并通知js
        sTimer = new Timer();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                try {
                    Cursor cursor = downloadManager.query(query);
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                // Both sizes come from the DownloadManager row for lastDownloadId.
                                final long soFar = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                final long totalSize = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                                InstallReceiver.callOnGlThread(totalSize, soFar);

                                // Polling stops once the downloaded bytes reach the total and at
                                // least one byte has arrived; at the start (0 and 0) the soFar > 0
                                // test keeps the timer running.
                                if (soFar >= totalSize && soFar > 0) {
                                    sTimer.cancel();
                                }
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // No initial delay, then one poll every 100 ms on the Timer's own thread.
        sTimer.schedule(task, 0, 100);
    }

    /**
     * 安装app
     */
    private void installApk(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // Same fixed path that downloadApk deleted and then downloaded into.
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/hetago.apk";

            boolean exists = FileUtil.isFileExists(path);
            Log.d("DOWNLOAD", path + " == " + exists);
            if (!exists) {
                sTimer.cancel();
                if (!sRetried) {
                    downloadApk(sContext, sApkUrl);
                    sRetried = true;
                }
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(context, "com.hetao101.reading.file_provider", new File(path));
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                // NEW_TASK is needed because the context here comes from a broadcast receiver, not
                // an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            } else {
                intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setAppActivity(Cocos2dxActivity activity) {
        sAppActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Analytics tracking hook, called before any handling of the broadcast.
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        Log.d("DOWNLOAD", intent.getAction());
        // Only the download-complete action starts the install step; all other actions are just
        // logged.
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            installApk(context);
        }
    }
}
