package org.cocos2dx.javascript;

import local.oss.OssStandInServer;

import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.URI;

/** The local OSS stand-in on the port that oss.endpoint names, storing under a temporary folder. */
public class LocalOss extends TemporaryFolder {
    final String endpoint = System.getProperty("oss.endpoint");
    OssStandInServer server;

    @Override
    protected void before() throws Throwable {
        super.before();
        server = new OssStandInServer(URI.create(endpoint).getPort(), getRoot(), System.getProperty("oss.accessKeyId"));
    }

    @Override
    protected void after() {
        server.stop();
        super.after();
    }

    /** the stored object, once it has landed (uploads may run on another thread) */
    File object(String key) throws InterruptedException {
        File file = new File(getRoot(), "math-thinking/" + key);
        for (int i = 0; i < 100 && file.length() == 0; i++) {
            Thread.sleep(100);
        }
        return file;
    }
}
