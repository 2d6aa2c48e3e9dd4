/*
 * Native side of the bridge through which JavaScript picks images, takes photos, checks and
 * requests permissions, opens app settings and uploads files. Results go back as calls to
 * window.NativeCallback functions, evaluated on the Cocos GL thread. For the camera, takePhoto
 * checks permissions and then calls callCamera, which stores the output location in the static
 * fields cameraFileName or mCameraUri. onActivityResult later reads those fields to compress the
 * photo into the Cocos writable path. Picked and captured images both pass through compressImage
 * and saveMyBitmap before JS gets a path, or an empty string on failure.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.os.EnvironmentCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class NativeUtils {
    /**
     * Created lazily on the first getInstance call; onActivityResult is an instance method, so
     * results go through this single instance.
     */
    private static NativeUtils mInstance = null;

    public final static String IMAGE_UNSPECIFIED = "image/*";
    public final static int PHOTO_CAMERA = 10010; // 这里随便写一个数字
    // 打开相册
    private final static int REQUEST_CODE_PICK_IMAGE = 101;
    /**
     * The video request code is only logged in onActivityResult; no result is sent to JS for it.
     */
    private final static int REQUEST_CODE_PICK_VIDEO = 102;

    private Uri tempUri;
    /**
     * Absolute path of the camera output file. callCamera sets it before Android Q; from Q on,
     * onActivityResult sets it after copying the MediaStore image into a file.
     */
    private static String cameraFileName;

    public static NativeUtils getInstance() {
        if (mInstance == null) {
            mInstance = new NativeUtils();
        }
        return mInstance;
    }

    public static boolean checkPermission(final String permission) {
        // Checked against whatever activity Cocos2dxHelper currently holds.
        int hasPermission = ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(), permission);
        return hasPermission == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(final String permissions, final int requestCode) {
        // JS passes the permissions as one comma-separated string. For example, "a,b" becomes
        // {"a","b"}; spaces after commas are not trimmed.
        final String[] args = permissions.split(",");
        ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(), args, requestCode);
    }

    /**
     * Only RESULT_OK results are processed. A cancelled or failed image pick or camera capture
     * still calls onPickPhoto with an empty string, so JS always gets an answer for those two
     * request codes.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("NativeUtils", "onActivityResult");

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_PICK_IMAGE) {
                if (data == null) {
                    Log.e("NativeUtils", "onActivityResult REQUEST_CODE_PICK_IMAGE data is null");
                    return;
                }
                Log.d("NativeUtils", "onActivityResult REQUEST_CODE_PICK_IMAGE");
                // Resolves the picked URI to a file path; this is null when the source is not one
                // changeUriToPath handles.
                final String path = changeUriToPath(data.getData());
                // Log 不收 null 消息：未知来源的图片没有路径
                Log.d("NativeUtils", "path " + path);
                // The MD5 of the current milliseconds gives each copy a new name in the Cocos
                // writable directory.
                String name = MD5Util.encodeByMD5("" + System.currentTimeMillis()) + ".jpg";
                final String destPath = Cocos2dxHelper.getWritablePath() + "/" + name;
                // Decoding and saving run on the GL thread in this branch. A null path or
                // unreadable file gives a null bitmap, whose compress call throws; the catch then
                // reports an empty path.
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        String photoPath = destPath;
                        try {
                            Bitmap bitmap = compressImage(path, 1000f);
                            saveMyBitmap(destPath, bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            photoPath = "";
                        }
                        Cocos2dxJavascriptJavaBridge.evalString(String.format("window.NativeCallback.onPickPhoto('%s')", photoPath));
                    }
                });
            } else if (requestCode == REQUEST_CODE_PICK_VIDEO) {
                Log.d("NativeUtils", "onActivityResult REQUEST_CODE_PICK_VIDEO");
            } else if (requestCode == PHOTO_CAMERA) {
                Log.d("NativeUtils", "onActivityResult PHOTO_CAMERA");
                // From Q on, the camera wrote into a MediaStore URI, so it is copied into an app
                // file to get a path that can be decoded.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // mCameraUri is null after a restart, and a failed copy gives no file
                    File imgFile = uriToFileApiQ(mCameraUri, Cocos2dxActivity.getContext());
                    cameraFileName = imgFile == null ? null : imgFile.getAbsolutePath();
                }

                String name = MD5Util.encodeByMD5("" + System.currentTimeMillis()) + ".jpg";
                final String destPath = Cocos2dxHelper.getWritablePath() + "/" + name;
                // Unlike the pick branch, decoding and saving here run on the thread that
                // delivered the activity result.
                Bitmap bitmap = compressImage(cameraFileName, 1000f);
                // a photo that can't be read is told to JS as no photo
                if (bitmap != null) {
                    saveMyBitmap(destPath, bitmap);
                }
                // The script is built before posting, so JS gets the saved path, or an empty
                // string when no bitmap could be decoded.
                final String script = String.format("window.NativeCallback.onPickPhoto('%s')", bitmap == null ? "" : destPath);
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("onPickPhoto", "返回path = " + script);
                        Cocos2dxJavascriptJavaBridge.evalString(script);
                    }
                });
            }
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE || requestCode == PHOTO_CAMERA) {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(String.format("window.NativeCallback.onPickPhoto('%s')", ""));
                }
            });

        }
    }

    public static void pickImageFromAlbum(String type) {
        // Any type other than "image" or "video" returns without launching anything.
        if (!type.equals("image") && !type.equals("video")) {
            return;
        }
        Log.d("NativeUtils", "pickImageFromAlbum");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
        if (type.equals("image")) {
            Cocos2dxHelper.getActivity().startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
        } else if (type.equals("video")) {
            Cocos2dxHelper.getActivity().startActivityForResult(intent, REQUEST_CODE_PICK_VIDEO);
        }
    }

    /**
     * Reads only the image bounds first, without allocating pixels, then decodes again with a
     * sample size. For 4000x3000, s = (int)(4000/1000) = 4, about 1000x750. In the portrait branch
     * ww is maxLength*h/w, so s is about w/maxLength: 2000x4000 gives ww = 2000 and s = 2, about
     * 1000x2000, so the width, not the height, ends near maxLength. Square images, or images with
     * the driving side at most maxLength, decode at full size (s = 1).
     */
    private Bitmap compressImage(String srcPath, float maxLength) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = maxLength;
        float ww = hh * h / w;

        int s;
        if (w > h && w > hh) {
            s = (int) (newOpts.outWidth / hh);
        } else if (w < h && h > ww) {
            s = (int) (newOpts.outHeight / ww);
        } else {
            s = 1;
        }
        // Keeps the sample size at least 1 if truncation ever gives 0.
        newOpts.inSampleSize = s > 0 ? s : 1;
        newOpts.inPurgeable = true;
        newOpts.inInputShareable = true;
        return BitmapFactory.decodeFile(srcPath, newOpts);
    }

    /**
     * Writes a JPEG at quality 70 to filePath, replacing any existing file. IOExceptions are
     * logged and not rethrown, while a null bitmap throws from compress out to the caller.
     */
    private void saveMyBitmap(String filePath, Bitmap bitmap) {
        Log.d("NativeUtils", "save my bitmap:" + filePath);
        File file = new File(filePath);
        FileOutputStream fos = null;
        try {
            file.createNewFile();
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void callCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断是否有相机
        if (Cocos2dxHelper.getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            Uri photoUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                photoUri = createImageUri();
            } else {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (photoFile != null) {
                    // 保存此文件的路径
                    cameraFileName = photoFile.getAbsolutePath();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // 这里使用FileProvider获取相机拍照后存储图片的uri
                        photoUri = FileProvider.getUriForFile(Cocos2dxHelper.getActivity(), "com.hetao101.reading.file_provider", photoFile);
                    } else {
                        photoUri = Uri.fromFile(photoFile);
                    }
                }
            }
            System.out.println("photoUri = " + photoUri);
            if (photoUri != null) {
                // Stored statically so the Q+ result handling can find the image after the camera
                // returns.
                mCameraUri = photoUri;
                // Below Lollipop, each app that can handle the capture intent is granted read and
                // write on the output URI directly, instead of relying only on the intent flag.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    List<ResolveInfo> resInfoList = Cocos2dxHelper.getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        Cocos2dxHelper.getActivity().grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Cocos2dxHelper.getActivity().startActivityForResult(intent, PHOTO_CAMERA);
            }
        }
    }

    // 创建可用的uri
    private static Uri createImageUri() {
        ContentResolver contentResolver = Cocos2dxHelper.getActivity().getContentResolver();
        // 确定存储的条件
        ContentValues contentValues = new ContentValues();
        // 描述
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/preventpro");
        }
        // 存储的类型
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG");
        // 根据当前的存储的条件向contentResolver添加这条数据
        return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
    }

    private static File createImageFile() throws IOException {
        // Names have one-second resolution, so two calls within the same second give the same file
        // name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // 生成的图片文件名
        String nameAt = timeStamp + ".jpg";
        // 图片文件路径
        File imageFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "abc");
        if (!imageFile.exists()) {
            imageFile.mkdirs();
        }
        File file = new File(imageFile, nameAt);
        // 判断外部存储是否已挂载
        if (!Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(file))) {
            return null;
        }
        return file;
    }

    /**
     * 根据Uri获取图片的真实地址
     */
    private String changeUriToPath(Uri uri) {
        String imagePath = null;
        // Below KitKat, and for document URIs from other providers, the result stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (DocumentsContract.isDocumentUri(Cocos2dxHelper.getActivity(), uri)) {
                String id = DocumentsContract.getDocumentId(uri);
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // A media document id has the form type:number, for example "image:42", which
                    // gives the selection "_id=42".
                    String selection = MediaStore.Images.Media._ID + "=" + id.split(":")[1];
                    imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    // Download document ids are parsed as a long and appended to the public
                    // downloads content URI.
                    imagePath = getImagePath(ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id)), null);
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                imagePath = getImagePath(uri, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                imagePath = uri.getPath();
            }
        }
        return imagePath;
    }

    @TargetApi(Build.VERSION_CODES.Q)
    public static File uriToFileApiQ(Uri uri, Context context) {
        File file = null;
        if (uri == null) {
            return null;
        }
        //android10以上转换
        if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            file = new File(uri.getPath());
        } else if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            //把文件保存到沙盒
            ContentResolver contentResolver = context.getContentResolver();
            InputStream is = null;
            try {
                is = contentResolver.openInputStream(uri);
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                // 生成的图片文件名
                String nameAt = timeStamp + ".jpg";

                File newPath = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath(), nameAt);
                FileOutputStream os = new FileOutputStream(newPath);
                FileUtils.copy(is, os);
                file = newPath;
                os.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    //通过uri和selection来获取真实的图片路径
    private String getImagePath(Uri uri, String selection) {
        // Takes the DATA column of the first matching row; with no cursor or no rows the result is
        // null.
        String path = null;
        Cursor cursor = Cocos2dxHelper.getActivity().getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 根据图片文件获取其content Uri
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    public static boolean isCameraAuthorize() {
        return ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private static int REQUEST_EXTERNAL_STORAGE = 1;

    // 执行拍照功能
    public static void takePhoto() {
        // Only the permissions not yet granted are requested, all together under request code
        // 1002. The camera opens here only when none were missing.
        final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        List<String> deniedPermissions = new ArrayList<>();

        for (String PERMISSION : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(), PERMISSION) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(PERMISSION);
            }
        }

        if (deniedPermissions.size() == 0) {
            NativeUtils.callCamera();
        } else {
            String[] deniedPermissionArray = deniedPermissions.toArray(new String[deniedPermissions.size()]);
            ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(), deniedPermissionArray, 1002);
        }
    }

    // 是否应显示权限申请的说明
    public static boolean shouldShowRequestPermissionRationale(String permission) {
        // Android returns false both before the first request and after the user chose not to be
        // asked again.
        return ActivityCompat.shouldShowRequestPermissionRationale(Cocos2dxHelper.getActivity(), permission);
    }

    // 进入手机设置界面
    public static void showSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", Cocos2dxHelper.getActivity().getPackageName(), null));
        // Request code 2000 is not handled in onActivityResult, so returning from settings sends
        // nothing to JS.
        Cocos2dxHelper.getActivity().startActivityForResult(intent, 2000);
    }

    /**
     * Joins both arrays with commas, in the same order. For example, request 1002 with two
     * permissions, one granted (0) and one denied (-1), gives onPermissionsResult(1002, 'p1,p2',
     * '0,-1').
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        String strPermissions = "";
        for (int index = 0; index < permissions.length; index++) {
            if (index > 0) {
                strPermissions += ",";
            }
            strPermissions += permissions[index];
        }

        String strGrantResults = "";
        for (int index = 0; index < grantResults.length; index++) {
            if (index > 0) {
                strGrantResults += ",";
            }
            strGrantResults += grantResults[index];
        }
        final String script = String.format("window.NativeCallback.onPermissionsResult(%d, '%s', '%s')", requestCode, strPermissions, strGrantResults);
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }


    // 上传文件到oss
    public static void uploadFileToOSS(String filePath) {
        Log.d("NativeUtils", "uploadFile " + filePath);
        // The remote key is the fixed folder prefix plus the local file name, so uploads of files
        // with the same name get the same key.
        String remotePath = "math-learning-record/" + new File(filePath).getName();
        Log.d("NativeUtils", "remotePath " + remotePath);
        // The upload runs on the calling thread; a null result means JS is not notified at all.
        String uploadResult = UploadHelper.uploadImage(Cocos2dxHelper.getActivity(), remotePath, filePath);
        Log.d("NativeUtils", "uploadResult " + uploadResult);
        if (uploadResult != null) {
            final String script = String.format("window.NativeCallback.onUploadFileToOSS('%s')", uploadResult);
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(script);
                }
            });
        }
    }

    /**
     * Output URI of the last camera launch; static so it persists between callCamera and
     * onActivityResult.
     */
    private static Uri mCameraUri;
}
