/*
 * Uploads a local file to the OSS bucket "math-thinking" and produces a presigned public URL for
 * it. uploadFileToOSS first checks that the file exists, then calls upload, which builds a new
 * client from the Config endpoint and credentials and blocks until the put finishes. The resulting
 * URL, or null on failure, is passed to a script callback through JSInterfaceUtil and run on
 * AppActivity. uploadImage gives the same upload with a caller-supplied context.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import java.io.File;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;

public class UploadHelper {
    /**
     * 获取 年月 格式 为： 201211 .
     */
    private static String getDateString() {
        return DateFormat.format("yyyyMM",new Date()).toString();
    }
    /**
     * Nothing is cached, so every upload builds its own client with these settings.
     */
    private static OSS getOSSClient(Context context) {
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(30 * 1000); // 连接超时
        conf.setSocketTimeout(30 * 1000); // socket超时
        conf.setMaxConcurrentRequest(10); // 最大并发请求数
        conf.setMaxErrorRetry(3); // 失败后最大重试次数

        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(
                Config.OSS_ACCESS_ID, Config.OSS_ACCESS_KEY);
        return new OSSClient(context, Config.OSS_ENDPOINT, credentialProvider, conf);
    }

    private static String getObjectImageKey(String filePath) {
        File file = new File(filePath);
        String md5Str = FileUtil.getMD5String(file);
        // Keys take the form math-learning-record/<yyyyMM>/<hash>.jpg, so a file with the same
        // FileUtil hash uploaded in the same month maps to the same key.
        String objectKeyFormat = "math-learning-record/%s/%s.jpg";
        return String.format(objectKeyFormat,getDateString(),md5Str);
    }

    private static String upload(Context context,String objectKey, String filePath) {
        PutObjectRequest putObject = new PutObjectRequest("math-thinking", objectKey, filePath);
        // putObject is the blocking OSS call. Any exception, including one from building the
        // client, is caught and becomes a null return, so callers can only tell failure by null.
        try {
            OSS ossClient = getOSSClient(context);
            ossClient.putObject(putObject);
            String url =  ossClient.presignPublicObjectURL("math-thinking", objectKey);
            Log.d("OSS",url);
            return url;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
    public static void uploadFileToOSS(String objectName,String filePath, String callback) {
        File file = new File(filePath);
        boolean isFileExist = file.exists();
        // A missing file returns without logging or running the callback, so the script side gets
        // no reply.
        if (!isFileExist) {
            return;
        }
        String url = upload(Cocos2dxActivity.getContext(),objectName,filePath);
        String tip = "上传成功";
        if (url == null) {
            tip = "上传失败";
        }else {
            Log.d("OSS",tip);
            Log.d("OSS","localFilePath："+filePath);
            tip = "url："+url;
        }
        Log.d("OSS",tip);

        // With an empty callback the result is only logged.
        if (callback.isEmpty()) {
            return;
        }

        String fullScript = JSInterfaceUtil.createScript(callback);
        // The callback receives the URL string on success and a null argument on failure.
        if (url != null) {
            fullScript = JSInterfaceUtil.addArgsForString(fullScript,url);
        }else {
            fullScript = JSInterfaceUtil.addArgsForObject(fullScript,null);
        }
        JSInterfaceUtil.executeJSScript(AppActivity.getAppActivity(),fullScript);
    }

    /**
     * Uses the caller's context instead of Cocos2dxActivity's and returns null on any failure.
     */
    public static String uploadImage(Context context,String objectKey,String filePath) {
        return upload(context,objectKey,filePath);
    }

}
