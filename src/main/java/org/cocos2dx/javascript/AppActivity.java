/*
 * Main activity that, on creation, stores itself in a static field and hands itself to
 * HeaderSetting, InstallReceiver and RongCloudIMHelper. It then passes every activity result on to
 * HeaderSetting and NativeUtils, and every permission result on to NativeUtils. Its static
 * methods, called from JS, use the stored instance, so they work only after onCreate has run.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 应用入口：启动后把各模块连接起来，并把页面结果和权限结果转交给它们
 */
public class AppActivity extends Cocos2dxActivity {
    private static AppActivity sAppActivity;

    public static AppActivity getAppActivity() {
        return sAppActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the helpers start, so getAppActivity and the static JS entry points below
        // already have an instance to use.
        sAppActivity = this;

        HeaderSetting.setActivity(this, this, this);
        InstallReceiver.setAppActivity(this);
        RongCloudIMHelper.getInstance().init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HeaderSetting.onActivityResult(requestCode, resultCode, data);
        NativeUtils.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        NativeUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 上传 HeaderSetting 刚保存的头像，对象名与交给 js 的 url 一致：uploads/文件名
     */
    public static void startOssUpload(final String fileName) {
        // For example, fileName a.jpg is read from <filesDir>/capture/a.jpg and uploaded as object
        // uploads/a.jpg.
        final String filePath = sAppActivity.getFilesDir().getPath() + "/capture/" + fileName;
        // The upload runs on its own thread, so the caller returns at once while the network
        // transfer goes on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UploadHelper.uploadImage(sAppActivity, "uploads/" + fileName, filePath);
            }
        }).start();
    }

    /**
     * 供 js 调用下载安装包
     */
    public static void downloadApk(String apkUrl) {
        // A NameNotFoundException is only printed, and JS receives no error for it.
        try {
            InstallReceiver.downloadApk(sAppActivity, apkUrl);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
