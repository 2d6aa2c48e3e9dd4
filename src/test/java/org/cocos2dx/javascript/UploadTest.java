/*
 * Checks three upload entry points against the LocalOss rule. UploadHelper.uploadFileToOSS takes
 * the key and a JS callback name. NativeUtils.uploadFileToOSS stores a file under
 * math-learning-record/ plus its file name, and AppActivity.startOssUpload sends
 * files/capture/<name> to uploads/<name>. Each test builds an AppActivity so its files dir exists
 * and writes four bytes to pic.png there. Success is the stored object's bytes matching that file,
 * plus the last script JsBridge recorded.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The upload jobs against the local OSS stand-in that oss.endpoint names (pom.xml). */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    @Rule
    public LocalOss oss = new LocalOss();
    private AppActivity activity;
    private File file;
    private final byte[] bytes = {1, 2, 3, 4};

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        file = new File(activity.getFilesDir(), "pic.png");
        Files.write(file.toPath(), bytes);
    }

    @Test
    public void uploadFileToOssCallsBackWithTheUrl() throws Exception {
        UploadHelper.uploadFileToOSS("a/b.png", file.getPath(), "onUp");

        assertArrayEquals(bytes, Files.readAllBytes(oss.object("a/b.png").toPath()));
        // The URL is the endpoint, then /math-thinking/, then the key, and the call runs only if
        // the page defines that function.
        assertEquals("if(window[\"onUp\"])onUp(\"" + oss.endpoint + "/math-thinking/a/b.png\");", JsBridge.last());
    }

    @Test
    public void uploadFileToOssFailures() {
        UploadHelper.uploadFileToOSS("a/b.png", file.getPath() + ".missing", "onUp");
        UploadHelper.uploadFileToOSS("a/b.png", file.getPath(), "");
        // A missing file, or an empty callback name, gives no script at all.
        assertTrue(JsBridge.scripts().isEmpty());

        oss.server.stop();
        // With the server stopped the upload fails, and the callback still runs, with null in
        // place of a URL.
        UploadHelper.uploadFileToOSS("a/b.png", file.getPath(), "onUp");
        assertEquals("if(window[\"onUp\"])onUp(null);", JsBridge.last());
    }

    @Test
    public void nativeUploadReachesJs() throws Exception {
        NativeUtils.uploadFileToOSS(file.getPath());

        assertArrayEquals(bytes, Files.readAllBytes(oss.object("math-learning-record/pic.png").toPath()));
        assertEquals("window.NativeCallback.onUploadFileToOSS('" + oss.endpoint + "/math-thinking/math-learning-record/pic.png')",
                JsBridge.last());
    }

    @Test
    public void startOssUploadSendsTheSavedAvatar() throws Exception {
        File capture = new File(activity.getFilesDir(), "capture/head.png");
        capture.getParentFile().mkdirs();
        Files.write(capture.toPath(), bytes);

        AppActivity.startOssUpload("head.png");

        assertArrayEquals(bytes, Files.readAllBytes(oss.object("uploads/head.png").toPath()));
    }
}
