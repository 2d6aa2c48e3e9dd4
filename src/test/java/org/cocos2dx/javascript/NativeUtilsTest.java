/*
 * Runs NativeUtils' album pick, camera capture and permission calls as JS would make them, with
 * Device playing the gallery, the camera and the permission dialog. Each answer is read from the
 * last script sent to the JS bridge. A picked or taken picture comes back through onPickPhoto as
 * the path of a JPEG in the app's files folder, named by 32 hex characters; an empty path means
 * there is no picture. The camera feature is declared present before each test.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** NativeUtils' album, camera and permission jobs as JS calls them. */
@RunWith(RobolectricTestRunner.class)
public class NativeUtilsTest {
    /**
     * The three permissions takePhoto asks for, in the order it requests them.
     */
    private static final String[] PHOTO_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private Device device;

    @Before
    public void start() {
        device = new Device();
        shadowOf(device.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
    }

    /** the JPEG that onPickPhoto named, in the writable path */
    private File pickedPhoto() throws Exception {
        String script = JsBridge.last();
        String prefix = "window.NativeCallback.onPickPhoto('" + device.activity.getFilesDir().getAbsolutePath() + "/";
        // The path must start in the files folder and end in 32 lowercase hex characters followed
        // by .jpg.
        assertTrue(script, script.startsWith(prefix) && script.matches(".*/[0-9a-f]{32}\\.jpg'\\)"));
        // The path is the text between the script's first and last single quote.
        File photo = new File(script.substring(script.indexOf('\'') + 1, script.lastIndexOf('\'')));
        // 0xffd8 starts a JPEG, so even a PNG source from Device is re-encoded.
        assertEquals(0xffd8, Device.magic(photo));
        return photo;
    }

    @Test
    public void pickImageFromAlbum() throws Exception {
        NativeUtils.pickImageFromAlbum("image");
        // Album picks use request code 101.
        ShadowActivity.IntentForResult pick = device.started(Intent.ACTION_GET_CONTENT, 101);
        device.answer(pick, Activity.RESULT_OK, new Intent().setData(device.picture(2000, 600)));
        // A 2000x600 gallery picture comes back 1000 pixels wide, so it is scaled down.
        assertEquals(1000, Device.bounds(pickedPhoto()).outWidth);

        NativeUtils.pickImageFromAlbum("image");
        device.answer(device.started(), Activity.RESULT_CANCELED, null);
        // Cancelling gives JS an empty path.
        assertEquals("window.NativeCallback.onPickPhoto('')", JsBridge.last());

        NativeUtils.pickImageFromAlbum("audio");
        // A type other than image starts no picker.
        assertNull(device.started());
    }

    @Test
    public void takePhotoAsksForPermissionsThenShoots() throws Exception {
        NativeUtils.takePhoto();
        ShadowActivity.PermissionsRequest asked = shadowOf(device.activity).getLastRequestedPermission();
        // Without the permissions, takePhoto asks for all three with code 1002 instead of opening
        // the camera.
        assertEquals(1002, asked.requestCode);
        assertArrayEquals(PHOTO_PERMISSIONS, asked.requestedPermissions);
        // Robolectric records the system permission dialog as a started activity.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, device.started().intent.getAction());

        shadowOf(device.activity.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
        NativeUtils.takePhoto();
        ShadowActivity.IntentForResult camera = device.started(MediaStore.ACTION_IMAGE_CAPTURE, NativeUtils.PHOTO_CAMERA);
        // The camera writes into the URI it was given in EXTRA_OUTPUT, and its result Intent
        // carries no data.
        device.write(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 800, 600);
        device.answer(camera, Activity.RESULT_OK, null);
        // An 800-wide photo keeps its width.
        assertEquals(800, Device.bounds(pickedPhoto()).outWidth);
    }

    @Test
    public void cameraResultWithoutAPhotoTellsJsThereIsNone() {
        shadowOf(device.activity.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
        NativeUtils.takePhoto();
        ShadowActivity.IntentForResult camera = device.started();
        // the app was restarted while the camera was open
        ReflectionHelpers.setStaticField(NativeUtils.class, "mCameraUri", null);
        // With the output URI gone, the RESULT_OK answer still reaches JS, as an empty path.
        device.answer(camera, Activity.RESULT_OK, null);
        assertEquals("window.NativeCallback.onPickPhoto('')", JsBridge.last());

        NativeUtils.takePhoto();
        // This time the camera returns without writing its file, which again gives an empty path,
        // and exactly two scripts exist, one per result.
        device.answer(device.started(), Activity.RESULT_OK, null);
        assertEquals(2, JsBridge.scripts().size());
        assertEquals("window.NativeCallback.onPickPhoto('')", JsBridge.last());
    }

    @Test
    public void permissionsAndSettings() {
        // checkPermission and isCameraAuthorize both follow the grant made below.
        assertFalse(NativeUtils.checkPermission(Manifest.permission.CAMERA));
        assertFalse(NativeUtils.isCameraAuthorize());
        shadowOf(device.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(NativeUtils.checkPermission(Manifest.permission.CAMERA));
        assertTrue(NativeUtils.isCameraAuthorize());
        shadowOf(device.activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        assertTrue(NativeUtils.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA));

        // The permissions come as one comma-separated string and reach the request as separate
        // names.
        NativeUtils.requestPermissions("a,b", 7);
        ShadowActivity.PermissionsRequest asked = shadowOf(device.activity).getLastRequestedPermission();
        assertEquals(7, asked.requestCode);
        device.activity.onRequestPermissionsResult(7, asked.requestedPermissions, new int[]{0, -1});
        // Results are joined back with commas for JS; -1 is PackageManager.PERMISSION_DENIED.
        assertEquals("window.NativeCallback.onPermissionsResult(7, 'a,b', '0,-1')", JsBridge.last());

        NativeUtils.showSetting();
        Intent settings = device.started().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page opened is this app's own details page, addressed by a package: URI.
        assertEquals("package:" + device.activity.getPackageName(), settings.getDataString());
    }
}
