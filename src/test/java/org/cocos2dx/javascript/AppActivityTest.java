package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startedActivityHandsPermissionResultsToJs() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        activity.onRequestPermissionsResult(3, new String[]{"android.permission.CAMERA"}, new int[]{0});

        assertEquals("window.NativeCallback.onPermissionsResult(3, 'android.permission.CAMERA', '0')", JsBridge.last());
    }
}
