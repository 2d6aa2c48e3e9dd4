package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import local.oss.OssStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;

/** The upload jobs against the local OSS stand-in that oss.endpoint names (pom.xml). */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private OssStandInServer server;
    private File stored;
    private String endpoint;
    private AppActivity activity;
    private File file;
    private final byte[] bytes = {1, 2, 3, 4};

    @Before
    public void start() throws Exception {
        endpoint = System.getProperty("oss.endpoint");
        stored = temp.newFolder("oss");
        server = new OssStandInServer(URI.create(endpoint).getPort(), stored, System.getProperty("oss.accessKeyId"));
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        file = new File(activity.getFilesDir(), "pic.png");
        Files.write(file.toPath(), bytes);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void uploadFileToOssCallsBackWithTheUrl() throws Exception {
        UploadHelper.uploadFileToOSS("a/b.png", file.getPath(), "onUp");

        assertArrayEquals(bytes, Files.readAllBytes(new File(stored, "math-thinking/a/b.png").toPath()));
        assertEquals("if(window[\"onUp\"])onUp(\"" + endpoint + "/math-thinking/a/b.png\");", JsBridge.last());
    }

    @Test
    public void uploadFileToOssFailures() {
        UploadHelper.uploadFileToOSS("a/b.png", file.getPath() + ".missing", "onUp");
        UploadHelper.uploadFileToOSS("a/b.png", file.getPath(), "");
        assertTrue(JsBridge.scripts().isEmpty());

        server.stop();
        UploadHelper.uploadFileToOSS("a/b.png", file.getPath(), "onUp");
        assertEquals("if(window[\"onUp\"])onUp(null);", JsBridge.last());
    }

    @Test
    public void nativeUploadReachesJs() throws Exception {
        NativeUtils.uploadFileToOSS(file.getPath());

        assertArrayEquals(bytes, Files.readAllBytes(new File(stored, "math-thinking/math-learning-record/pic.png").toPath()));
        assertEquals("window.NativeCallback.onUploadFileToOSS('" + endpoint + "/math-thinking/math-learning-record/pic.png')",
                JsBridge.last());
    }

    @Test
    public void startOssUploadSendsTheSavedAvatar() throws Exception {
        File capture = new File(activity.getFilesDir(), "capture/head.png");
        capture.getParentFile().mkdirs();
        Files.write(capture.toPath(), bytes);

        AppActivity.startOssUpload("head.png");

        File landed = new File(stored, "math-thinking/uploads/head.png");
        for (int i = 0; i < 100 && landed.length() < bytes.length; i++) {
            Thread.sleep(100);
        }
        assertArrayEquals(bytes, Files.readAllBytes(landed.toPath()));
    }
}
