package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/** The device's parts that a test plays: mounted storage, the media store, and apps answering started intents. */
final class Device {
    final AppActivity activity;

    Device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageState(Environment.getExternalStorageDirectory(), Environment.MEDIA_MOUNTED);
        // as on a device, the public folders (Pictures, Download) lie in external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps its roots for the process; each test has new storage folders
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    static Bitmap bitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    /** writes a PNG picture to a media store row */
    Uri write(Uri uri, int width, int height) throws Exception {
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            bitmap(width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    InputStream open(Uri uri) throws Exception {
        return activity.getContentResolver().openInputStream(uri);
    }

    /** a picture in the gallery */
    Uri picture(int width, int height) throws Exception {
        return write(activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null), width, height);
    }

    ShadowActivity.IntentForResult started() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** the app started for a result, with the action and request code expected */
    ShadowActivity.IntentForResult started(String action, int requestCode) {
        ShadowActivity.IntentForResult started = started();
        assertEquals(action, started.intent.getAction());
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /** the started app answers */
    void answer(ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        shadowOf(activity.getMainLooper()).idle();
    }

    static BitmapFactory.Options bounds(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options;
    }

    /** the file's first two bytes, which tell PNG (0x8950) from JPEG (0xffd8) */
    static int magic(File file) throws Exception {
        byte[] head = java.nio.file.Files.readAllBytes(file.toPath());
        return (head[0] & 0xff) << 8 | head[1] & 0xff;
    }
}
