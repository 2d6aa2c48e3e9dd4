/*
 * Launches AppActivity through the package's launcher intent under Robolectric and checks that
 * this intent resolves to AppActivity. It then feeds the activity a permission result and checks
 * that the script sent to the JS bridge carries the request code, the permission and the grant
 * value.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: AppActivity launched as Android launches it, its parts joined. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void launchedActivityHandsPermissionResultsToJs() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();

        // Grant value 0 is PackageManager.PERMISSION_GRANTED; the arrays reach JS joined into
        // quoted strings.
        activity.onRequestPermissionsResult(3, new String[]{"android.permission.CAMERA"}, new int[]{0});

        assertEquals("window.NativeCallback.onPermissionsResult(3, 'android.permission.CAMERA', '0')", JsBridge.last());
    }
}
