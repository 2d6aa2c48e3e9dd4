/*
 * Drives HeaderSetting's avatar flow under Robolectric: choose opens the setting dialog and clicks
 * an item, then each test answers the activities it started through Device. Each result is checked
 * in three places: the file saved under files/capture, the object LocalOss received under
 * uploads/, and the last script JsBridge recorded. In these tests the first argument to
 * onClickSettingHeader is 0 when a crop step follows and 1 when it does not, and the dialog item
 * is 0 for the gallery and 1 for the camera. Every test starts with a new Device whose package
 * manager reports a camera.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The avatar jobs: HeaderSetting's dialog, gallery or camera, crop or not, saved, uploaded, JS told. */
@RunWith(RobolectricTestRunner.class)
public class PictureTest {
    /**
     * Local object store the uploads land in; oss.object(key) gives the stored object as a File.
     */
    @Rule
    public LocalOss oss = new LocalOss();
    private Device device;

    @Before
    public void start() {
        device = new Device();
        shadowOf(device.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
    }

    /**
     * The avatar name passed here is always head.png, though the saved name can differ, as the
     * media1.png and media2.png cases show.
     */
    private void choose(int clip, int item) {
        HeaderSetting.onClickSettingHeader(clip, "head.png");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** the crop app is asked for a 1:1 320 frame and answers with its bitmap */
    private void crop() throws Exception {
        // The crop request must use RESULT_REQUEST_CODE and ask for a 1:1 frame of 320 pixels
        // wide.
        ShadowActivity.IntentForResult crop = device.started("com.android.camera.action.CROP", HeaderSetting.RESULT_REQUEST_CODE);
        assertEquals(1, crop.intent.getIntExtra("aspectX", 0));
        assertEquals(320, crop.intent.getIntExtra("outputX", 0));
        // Whether it came from the gallery or from the camera's output file, the crop input must
        // decode as an image.
        assertNotNull(BitmapFactory.decodeStream(device.open(crop.intent.getData())));
        // This answer takes the path where the crop app returns its bitmap in the "data" extra.
        device.answer(crop, Activity.RESULT_OK, new Intent().putExtra("data", Device.bitmap(320, 320)));
    }

    /**
     * One avatar counts as done only when all three agree: the file in capture/, the upload under
     * uploads/ with the same name, and the JS call carrying the matching URL.
     */
    private void assertAvatar(String name) throws Exception {
        File saved = new File(device.activity.getFilesDir(), "capture/" + name);
        assertEquals("nativeSetHeaderEvent(\"https://files.example/uploads/" + name + "\")", JsBridge.last());
        assertTrue(oss.object("uploads/" + name).length() > 0);
        assertEquals(0x8950, Device.magic(saved));
    }

    @Test
    public void galleryAvatarWithCrop() throws Exception {
        choose(0, 0);
        ShadowActivity.IntentForResult pick = device.started(Intent.ACTION_GET_CONTENT, HeaderSetting.IMAGE_REQUEST_CODE);
        device.answer(pick, Activity.RESULT_OK, new Intent().setData(device.picture(400, 300)));
        crop();

        assertAvatar("head.png");
        Bitmap round = BitmapFactory.decodeFile(new File(device.activity.getFilesDir(), "capture/head.png").getPath());
        // The top bits of getPixel are the alpha, so the corner of the 320 by 320 avatar must be
        // fully transparent and its centre at 160,160 fully opaque, which makes a round avatar.
        assertEquals(0, round.getPixel(0, 0) >>> 24);
        assertEquals(0xff, round.getPixel(160, 160) >>> 24);

        // a crop app that wrote its output file and returned no bitmap
        choose(0, 0);
        // The second run takes the started activities in order: first the pick, then the crop.
        device.answer(device.started(), Activity.RESULT_OK, new Intent().setData(device.picture(400, 300)));
        ShadowActivity.IntentForResult crop = device.started();
        // The crop answer carries only the output URI that the crop request named, with no bitmap.
        device.answer(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT,
                crop.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        // Here the avatar is saved and uploaded as media2.png, not as the head.png given to
        // choose.
        assertAvatar("media2.png");
    }

    @Test
    public void galleryAvatarWithoutCrop() throws Exception {
        choose(1, 0);
        Uri picture = device.picture(400, 300);
        device.answer(device.started(), Activity.RESULT_OK, new Intent().setData(picture));

        // Without crop, no further activity is started after the pick.
        assertNull(device.started());
        assertAvatar("media1.png");
    }

    @Test
    public void cameraAvatarWithAndWithoutCrop() throws Exception {
        choose(0, 1);
        ShadowActivity.IntentForResult camera = device.started(MediaStore.ACTION_IMAGE_CAPTURE, HeaderSetting.CAMERA_REQUEST_CODE);
        // The photo is written where the capture intent asked, before the camera's RESULT_OK
        // answer comes with no data.
        device.write(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 640, 480);
        device.answer(camera, Activity.RESULT_OK, null);
        crop();
        assertAvatar("head.png");

        choose(1, 1);
        camera = device.started();
        device.write(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 640, 480);
        device.answer(camera, Activity.RESULT_OK, null);
        assertNull(device.started());
        assertAvatar("media2.png");

        // the app was restarted while the camera was open
        choose(0, 1);
        camera = device.started();
        // Clearing the static ImageUri mimics the state after a restart; the camera result is then
        // dropped, and no crop is started.
        ReflectionHelpers.setStaticField(HeaderSetting.class, "ImageUri", null);
        device.answer(camera, Activity.RESULT_OK, null);
        assertNull(device.started());
    }

    @Test
    public void belowAndroid10ThePickedPictureIsUsedAfterACameraPhoto() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // Android 9 (P), one level below Android 10; the static field is put back in finally so
        // later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            choose(1, 1);
            ShadowActivity.IntentForResult camera = device.started();
            device.write(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 640, 480);
            device.answer(camera, Activity.RESULT_OK, null);
            // Below Android 10 the avatar lands in capture/head.png, the name given to choose, so
            // one file is checked across runs.
            File saved = new File(device.activity.getFilesDir(), "capture/head.png");
            assertEquals(640, Device.bounds(saved).outWidth);

            choose(1, 0);
            device.answer(device.started(), Activity.RESULT_OK, new Intent().setData(device.picture(400, 300)));
            // The gallery picture, 400 wide, overwrites the camera photo, which was 640 wide.
            assertEquals(400, Device.bounds(saved).outWidth);

            choose(0, 0);
            Uri picked = device.picture(400, 300);
            device.answer(device.started(), Activity.RESULT_OK, new Intent().setData(picked));
            // With crop, the crop request gets the picked URI itself as its data.
            assertEquals(picked, device.started("com.android.camera.action.CROP", HeaderSetting.RESULT_REQUEST_CODE).intent.getData());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void storageHelpersFollowTheStorageState() {
        assertTrue(HeaderSetting.hasSdcard());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), HeaderSetting.getSDpath());

        // Once storage reads as removed, hasSdcard turns false and getSDpath gives null.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(HeaderSetting.hasSdcard());
        assertNull(HeaderSetting.getSDpath());
    }
}
