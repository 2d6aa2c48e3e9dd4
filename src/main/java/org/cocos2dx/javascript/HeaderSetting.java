/*
 * Lets the user pick an image from the gallery or take a photo, optionally crops it with the
 * system crop activity, saves it as a PNG under the app's files directory in "capture/", starts an
 * upload and tells the JavaScript layer the resulting URL. All state is static and shared across
 * calls, so setActivity must run first. Then onClickSettingHeader, which sets _clip,
 * IMAGE_FILE_NAME and path. The host activity must forward its results to onActivityResult.
 * Control passes from the dialog to startActivityForResult, back through onActivityResult, then
 * either through startPhotoZoom and a second result or straight to getImageToView, which saves
 * with saveMyBitmap and notifies the script side on the GL thread.
 */
package org.cocos2dx.javascript;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.os.EnvironmentCompat;
import androidx.core.content.FileProvider;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class HeaderSetting  {

    private static String TAG = "HEADERSETTING";

    /**
     * onActivityResult switches on these values, so they must stay distinct.
     */
    public static final int IMAGE_REQUEST_CODE = 30100;
    public static final int CAMERA_REQUEST_CODE = 30101;
    public static final int RESULT_REQUEST_CODE = 30102;

    /**
     * Name of the image file shared by every step: the crop output, the saved file, the Q copy and
     * the upload URL all use it. onClickSettingHeader replaces it when given a non-empty name, and
     * getImageToView on Q replaces it with the resolved file's name. createImageUri drops its last
     * four characters, so it is expected to end in an extension like ".png".
     */
    private static  String IMAGE_FILE_NAME = "headeriamge.png";
    /**
     * Absolute path of the camera's target file below Q; set when the capture starts and cleared
     * on a gallery pick. getImageToView decodes from it first, and startPhotoZoom only swaps in a
     * media uri when it is set.
     */
    private static String cameraFileName;
    /**
     * Uri of the current image: the camera output uri when a capture starts, or the picked uri
     * after a gallery result. startPhotoZoom and getImageToView read it later, so it must survive
     * between the two activity results.
     */
    private static Uri ImageUri ;
    private static Activity _activity;
    private static Context _context;
    private static AppActivity _appActivity;
    //判断是设置头像 还是 上传作品
    private static int _clip = -1 ;

    /**
     * Stores the context, activity and AppActivity that every other method dereferences; nothing
     * here works until this has run.
     */
    public static void setActivity(Context context , Activity activity , AppActivity appActivity)
    {
        _context = context;
        _activity = activity;
        _appActivity = appActivity;
    }

    private static final int MY_ADD_CASE_CALL_PHONE = 6;
    private static final int MY_ADD_CASE_CALL_PHONE2 = 7;

    /**
     * Output directory for saveMyBitmap, empty until onClickSettingHeader sets it; it ends in "/"
     * so IMAGE_FILE_NAME can be appended directly.
     */
    private static String path = "";//sd路径


    /**
     * Returns the external storage root only while its state is MEDIA_MOUNTED, and null otherwise,
     * so callers must check for null.
     */
    public static String getSDpath() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            return Environment.getExternalStorageDirectory().getAbsolutePath();//获取根目录
        }else {
            return null;
        }

    }

    /**
     * Same mounted-state check as getSDpath, reported as a boolean.
     */
    public static boolean hasSdcard(){
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            return true;
        }
        return false;
    }



    //选择相册的对话框
    private static String[] items = new String[] {"选择本地图片", "拍照"};
    private static AlertDialog dialog;
    private static AlertDialog.Builder builder;

    // 头像点击监听显示
    public static void onClickSettingHeader(int clip , final String fileName) {

        // Kept in a static field because onActivityResult and getImageToView branch on it after
        // the other activity returns, long after this call has finished.
        _clip = clip ;

        // fileName must not be null. An empty name keeps the current IMAGE_FILE_NAME, so a name
        // from an earlier call or the default carries over.
        if(!fileName.isEmpty())
        {
            IMAGE_FILE_NAME = fileName ;
        }

        Log.d(TAG , " 开始 设置 ： " + IMAGE_FILE_NAME );

        // 应用内部存储目录
        path = _context.getFilesDir().getPath() + "/capture/";

        // The dialog is built and shown on the UI thread, as Android dialogs require, whatever
        // thread this method is called on.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(_context)
                        .setTitle("设置头像")
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int item) {


                                Intent intent;

                                 // The index follows the items array: 0 is the gallery, 1 the
                                 // camera.
                                 switch (item){

                                            case 0: //本地相册
                                                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                                _activity.startActivityForResult(intent, IMAGE_REQUEST_CODE);
                                                break;
                                            case 1:

                                            Log.d(TAG , " 开始 设置 11111 " );

                                            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); //跳转到 拍照界面
                                            // Without any camera nothing is launched, so no camera
                                            // result ever arrives for this tap.
                                            if (!_activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                                                break;

                                            }

                                            Uri photoUri = null;
                                            // On Q and later the photo goes into a new MediaStore
                                            // row, so no file is created and cameraFileName is not
                                            // set in this branch.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                                                photoUri = createImageUri();

                                            }else {
                                                Log.d(TAG , " 开始 设置 22222 " );

                                                //创建用于保存图片的文件
                                                File photoFile = null;
                                                try {
                                                    // createImageFile returns null when storage is not
                                                    // mounted. photoUri then stays null and the camera
                                                    // is not started.
                                                    photoFile = createImageFile();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }

                                                Log.d(TAG , " 开始 设置 33333 " + (photoFile != null ? photoFile.getPath() : null));

                                                if (photoFile != null) {
                                                    cameraFileName =  photoFile.getAbsolutePath();
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                        photoUri = FileProvider.getUriForFile(_context,
                                                                "com.hetao101.reading.file_provider", photoFile);
                                                    } else {
                                                        photoUri = Uri.fromFile(photoFile);
                                                    }
                                                }
                                            }

                                            System.out.println("photoUri = " + photoUri);
                                            // Stored even when null, so an earlier ImageUri is
                                            // dropped once a capture is attempted.
                                            ImageUri = photoUri;

                                            if (photoUri != null) {
                                                // Below Lollipop the intent's grant flags do not
                                                // cover EXTRA_OUTPUT, so each activity that can
                                                // handle the capture intent is granted read and
                                                // write on photoUri explicitly.
                                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                                    //遍历出可以接收该intent的app，并给他们授权该photoUri的临时访问权限
                                                    List<ResolveInfo> resInfoList = _activity.getPackageManager()
                                                            .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                                    for (ResolveInfo resolveInfo : resInfoList) {
                                                        String packageName = resolveInfo.activityInfo.packageName;
                                                        _activity.grantUriPermission(packageName, photoUri,
                                                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    }
                                                }
                                                    // With EXTRA_OUTPUT the camera writes the full image
                                                    // to photoUri, which is why the camera result is
                                                    // read back through ImageUri or cameraFileName
                                                    // rather than from extras.
                                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                                    //设置写入（可选）
                                                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                    //跳转到照相页面（页面结果会返回到onActivityResult()）
                                                    _activity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
                                            }

                                                break;
                                        }

                                // The chosen item is reported to the tracking helper after the
                                // intent has been started.
                                SensorsDataAutoTrackHelper.trackDialog(dialog, item);
                            }


                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling starts nothing, so onActivityResult is not reached
                                // for this dialog.
                                dialog.dismiss();
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        }).show();
            }
        });


    }


    //创建头像的文件：
    private static File createImageFile() throws IOException {

        // 获取外部存储应用图片的目录
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator  + Environment.DIRECTORY_PICTURES );
        // Builds the public Pictures directory path and creates it if needed. The file itself is
        // only named here; the camera app writes it.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File photoFile = new File(dir,IMAGE_FILE_NAME);

        // The file is returned only while the storage holding it is mounted, and null otherwise.
        String filepath = EnvironmentCompat.getStorageState(photoFile);
        if (Environment.MEDIA_MOUNTED.equals(filepath)) {
            return photoFile;
        }
        return  null;
    }

    private static Uri createImageUri() {

        ContentValues imageValues = new ContentValues();
        // The display name drops the last four characters, for example "headeriamge.png" becomes
        // "headeriamge". RELATIVE_PATH then files the row under Pictures.
        imageValues.put(MediaStore.Images.Media.DISPLAY_NAME ,IMAGE_FILE_NAME.substring(0,IMAGE_FILE_NAME.length() - 4));
        if(Build.VERSION.SDK_INT>=  Build.VERSION_CODES.Q) {
            imageValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        imageValues.put(MediaStore.Images.Media.MIME_TYPE, "image/PNG");
        // The insert may return null, which leaves photoUri null and skips the camera launch.
        return _activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageValues);
    }


    /**
     * Reads the DATA column of the first row matching the selection. The result is null when the
     * query returns no cursor or no rows; the cursor is closed in both found and empty cases.
     */
    private static String getImagePath(Uri uri, String selection) {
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
     * Turns a picked uri into a file path. A media document id such as "image:42" yields the
     * selection "_id=42" against external images. A downloads document id is parsed as a long and
     * appended to the public downloads uri. Other content uris are queried directly, and file uris
     * give their path. Below KitKat, or for any other document authority, the result is null.
     */
    private static String changeUriToPath(Uri uri){
        String filePath = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (DocumentsContract.isDocumentUri(Cocos2dxHelper.getActivity(), uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    String id = docId.split(":")[1];
                    String selection = MediaStore.Images.Media._ID + "=" + id;
                    filePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                }

               else  if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    filePath = getImagePath(contentUri, null);
                }
            }
            else if ("content".equalsIgnoreCase(uri.getScheme())) {
                filePath = getImagePath(uri, null);
            }
            else if ("file".equalsIgnoreCase(uri.getScheme())) {
                filePath = uri.getPath();
            }

        }

        return filePath ;

    }





    //处理activity 返回的 资源数据
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG , requestCode + ": "  + resultCode);

        // A cancelled or failed result returns early and leaves all static state as it was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case IMAGE_REQUEST_CODE: // 从相册（应用相册）选择 图像相册

                // data must be non-null here, since a successful pick always reads its uri.
                ImageUri = data.getData();
                // An earlier camera file is not this pick: below Q the picked image is read from
                // ImageUri, and the crop gets the picked uri.
                cameraFileName = null;
                //小米手机适配
                if(Build.MODEL.contains("MI") ||  Build.MODEL.contains("mi")||  _clip == 1  )
                {
                    Log.d(TAG, "小米手机");
                    getImageToView(data);
                    return;
                }



                // Otherwise the picked uri goes to the crop activity, whose result returns under
                // RESULT_REQUEST_CODE.
                startPhotoZoom(data.getData());

                return;

            case CAMERA_REQUEST_CODE: // 照相 拍照成功，剪切（跳转剪切程序）

                // With _clip == 1 the camera result skips cropping and saves the captured file
                // directly.
                // After a restart while the camera was open ImageUri is gone, and there is nothing
                // to crop.
                if (_clip == 1) {
                    getImageToView(data);
                } else if (ImageUri != null) {
                    startPhotoZoom(ImageUri);
                }

                return;
            case RESULT_REQUEST_CODE: // 剪切结果

                // The crop result may carry the cropped bitmap in the "data" extra, which
                // getImageToView prefers over reading storage.
                getImageToView(data);

                return;
        }
    }

    /**
     * 保存裁剪之后的图片
     * @param data
     * 裁剪之后的返回数据
     */


    private static void getImageToView(Intent data) {

        // Without extras, or extras without a "data" bitmap, the image is read from storage
        // instead of a returned bitmap. On Q it comes from ImageUri's resolved path; earlier
        // releases use cameraFileName and fall back to the ImageUri stream.
        if(data == null || data.getExtras()== null || data.getExtras().getParcelable("data") == null ){


            Log.d(TAG , "extras 为空 ImageUri = "  + ImageUri);

            try {

                Bitmap bitmap = null ;
                boolean  isSuccess = false ;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    // On Q the image is read from ImageUri's file path. If that resolves to null,
                    // the split below throws; the catch block then swallows it and nothing is
                    // saved or uploaded.
                    String filePath = changeUriToPath(ImageUri);

                    Log.d(TAG , "extras 为空 filePath = "  + filePath);
                    Log.d(TAG , "extras 为空 filePath = "  + IMAGE_FILE_NAME);

                    String[] images= filePath.split("/");
                    // The last path segment becomes IMAGE_FILE_NAME. For example,
                    // ".../Pictures/cat.jpg" renames the saved file and the upload to "cat.jpg".
                    String  imageName = images[images.length - 1];
                    if(!imageName.equals(IMAGE_FILE_NAME) ){
                        IMAGE_FILE_NAME = images[images.length - 1];
                        Log.d(TAG , " 为空 filePath = "  + IMAGE_FILE_NAME);
                    }

                    // compressImage samples the image down so its longer side lands near 1000
                    // pixels before it is saved.
                    bitmap = compressImage( filePath , 1000 );

                    isSuccess =  saveMyBitmap(bitmap);
                    Log.d( TAG , "succss");
                }else {
                    // A null result, for example after a gallery pick that cleared cameraFileName,
                    // falls back to decoding the stream from ImageUri.
                    bitmap = compressImage(cameraFileName ,1000);
                    if(bitmap == null){
                        bitmap = BitmapFactory.decodeStream(_context.getContentResolver().openInputStream(ImageUri));
                    }

                    isSuccess =  saveMyBitmap(bitmap);
                    Log.d( TAG , "succss");

                }

                // Only a successful save starts the upload and queues the script callback; a
                // failed save does neither.
                if(isSuccess)
                {
                    AppActivity.startOssUpload(IMAGE_FILE_NAME);

                    // evalString must run on the GL thread, so the call is queued there rather
                    // than made from this thread.
                    _appActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {

                            // IMAGE_FILE_NAME is read when the runnable runs, not when it is
                            // queued.
                            String ossUrl = "https://files.example/uploads/" +  IMAGE_FILE_NAME ;
                            // 转义后再拼入 JS 字符串
                            ossUrl = ossUrl.replace("\\", "\\\\").replace("\"", "\\\"");

                                Cocos2dxJavascriptJavaBridge.evalString(  "nativeSetHeaderEvent(\""+ ossUrl+"\")" );

                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns so the extras branch below runs only when a "data" bitmap is present.
            return ;
        }

        Bundle extras = data.getExtras();

        try {
            Bitmap bitmap = extras.getParcelable("data");
            // Only bitmaps returned in extras are rounded; images read from storage above are
            // saved as they are.
            Bitmap bitmap2 =  toRoundBitmap(bitmap);
            boolean isok = saveMyBitmap(bitmap2);

            if(isok)
            {

                 Log.d(TAG ,path + IMAGE_FILE_NAME);
                // The existence check is only logged; the upload starts whatever it finds.
                boolean  is = FileUtil.isFileExists(path + IMAGE_FILE_NAME);
                Log.d(TAG ,  is ? "文件存在" : "文件不存在");


                AppActivity.startOssUpload(IMAGE_FILE_NAME);

                _appActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {

                        String ossUrl = "https://files.example/uploads/" +  IMAGE_FILE_NAME ;
                        // 转义后再拼入 JS 字符串
                        ossUrl = ossUrl.replace("\\", "\\\\").replace("\"", "\\\"");

                        Cocos2dxJavascriptJavaBridge.evalString(  "nativeSetHeaderEvent(\""+ ossUrl+"\")" );

                    }
                });
            }
            else
            {
                // A failed save is only logged; no upload starts and no script callback is made.
                Log.d( TAG , "保存文件失败");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    //头像的绘制 ： 绘成圆形
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        // The output keeps the input's size, but only the top-left square of the shorter side's
        // length is drawn; the rest stays transparent. For example, 400x300 gives a 300x300 square
        // holding a circle of radius 150.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int side;
        if (width < height) {
            side = width;
        } else {
            side = height;
        }

        Bitmap output = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        final RectF rectF = new RectF(0, 0, side, side);
        // Integer division: a side of 301 gives a radius of 150.
        float roundPx = side / 2;
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the rounded rectangle was painted, which cuts the
        // image to a circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // 整张图缩放进左上角的正方形
        canvas.drawBitmap(bitmap, null, rectF, paint);
        return output;
    }


    public static void startPhotoZoom(Uri uri) {

        // uri must be non-null, since its path is logged first.
        Log.d(TAG , " startPhotoZoom " + uri.getPath());


        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Q the image is copied into the app's own Pictures directory under
            // IMAGE_FILE_NAME, then exposed through the FileProvider with read and write grants so
            // the crop app can open it.
            File file = uriToFileApiQ(uri, _context);
            uri = FileProvider.getUriForFile(_context, "com.hetao101.reading.file_provider", file);
            //设置读写权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        else {

            // ImageUri must be non-null on this branch.
            Log.d(TAG , " startPhotoZoom " + ImageUri.getPath());

             // Same location createImageFile uses for the camera's target file.
             String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" +   Environment.DIRECTORY_PICTURES + "/" + IMAGE_FILE_NAME;

            File picFile = new File(filePath);

            boolean isSuc = FileUtil.isFileExists(filePath);

            Log.d(TAG , isSuc ? "存在" : "不存在" );


            // Only the camera's own Pictures file is passed as its media uri. Otherwise, or if the
            // file is missing, the original uri is passed to the crop app unchanged.
            if(isSuc && cameraFileName != null)
            {
                 uri =  getImageContentUri(_context,picFile);
             }
        }


        //原始图片的路径
        intent.setDataAndType(uri, "image/*");
        //手机中裁剪图片的操作，可以实现多种功能，例如放大缩小、移动方框等
        intent.putExtra("crop", "true");
        // 参数aspectX,aspectY 表示裁剪框宽高比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // Together with the 1:1 aspect, this asks for a 320x320 crop.
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);


        //裁剪后生存的图片所在的路径
        Uri croppedUri;
        // The crop output is a file uri named IMAGE_FILE_NAME in the public Pictures directory;
        // from R it is built from the public directory API, below R from the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            Log.d(TAG , " 30 以上版本");
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
            croppedUri = Uri.parse("file://"  + new File(path, IMAGE_FILE_NAME).getAbsolutePath());


        }else{

            Log.d(TAG , " 30 以下版本");
            croppedUri         = Uri.parse("file:///"  + Environment.getExternalStorageDirectory().getPath()+"/"+Environment.DIRECTORY_PICTURES +"/" + IMAGE_FILE_NAME);
            Log.d(TAG , " 2222 : "+ croppedUri.getPath());
        }

        // return-data asks the crop app to return the bitmap in the "data" extra, which
        // getImageToView reads before trying storage.
        intent.putExtra("return-data", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, croppedUri);


        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        //裁剪结果返回到 onActivityResult()
        _activity.startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * 保存bitmap到本地
     *
     * @param mBitmap
     * @return
     */

    public static boolean saveMyBitmap(Bitmap mBitmap) throws IOException {
        // Writes mBitmap as PNG to path plus IMAGE_FILE_NAME, replacing any file of that name. It
        // returns false when external storage is not mounted or the file cannot be opened. Other
        // IOExceptions propagate to the caller.
        FileOutputStream fOut = null;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.d(TAG, " sd 卡不可用 ");
            return false;
        }

        File pdir = new File(path);
        // The result of mkdirs is not checked; a directory that already exists is fine.
        pdir.mkdirs();

        String finalPath = path + IMAGE_FILE_NAME;

        try {
            fOut = new FileOutputStream(finalPath);
            // PNG is lossless, so the quality value 75 has no effect on the output.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 75, fOut);
            fOut.flush();
            fOut.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fOut != null) {
                try {
                    fOut.flush();
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }


    @TargetApi(Build.VERSION_CODES.Q)
    public static File uriToFileApiQ(Uri uri, Context context) {
        File file = null;
        //android10以上转换
        if (uri == null) {
            return file;
        }
        if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            file = new File(uri.getPath());
        } else if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            //把文件复制到沙盒目录
            ContentResolver contentResolver = context.getContentResolver();
            try {
                InputStream is = contentResolver.openInputStream(uri);
                File cache = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath(), IMAGE_FILE_NAME);
                FileOutputStream fos = new FileOutputStream(cache);
                // android.os.FileUtils.copy exists only from API 29, matching @TargetApi(Q); the
                // caller gates on Q.
                FileUtils.copy(is, fos);
                file = cache;
                fos.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }



    public static Uri getImageContentUri(Context context, File imageFile) {

        String filePath = imageFile.getAbsolutePath();

        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // With no matching row, an existing file is inserted as a new row and that row's uri
            // returned; a missing file gives null.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }
    /***
     * 图片的大小压缩
     * @param filePath 图片路径
     * @param  maxHeight 最大图片哦高度 和 宽度
     * @return
     *
     * **/


    private  static Bitmap compressImage(String filePath  , float maxHeight){
        // The first decode reads only the bounds, so no pixels are loaded while the sample size is
        // chosen.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true ;
        BitmapFactory.decodeFile(filePath ,options);

        options.inJustDecodeBounds = false ;
        int w = options.outWidth;
        int  h = options.outHeight ;
        float hh  = maxHeight;
        // ww is maxHeight scaled by the image's height-to-width ratio. For 3000x2000, ww is about
        // 667 and be is 3; for 2000x3000, ww is 1500 and be is 2; a square image keeps be at 1.
        float ww = hh * h / w;
            int be =1  ;
                if (w > h && w > hh) {// 如果宽度大的话根据宽度固定大小缩放

                    be = (int) (options.outWidth / hh);
                } else if (w < h && h > ww) {// 如果高度高的话根据宽度固定大小缩放
                    be = (int) (options.outHeight / ww);
                }
                // Guards against a zero sample size, for example when the first decode could not
                // read the file and the sizes are 0.
                if (be <= 0) {
                    be = 1;
                }
                // The decoder rounds a sample size down to a power of two, so be = 3 decodes at
                // one half.
                options.inSampleSize = be; // 设置缩放比例
                 // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
                options.inPurgeable = true ;
                options.inInputShareable = true ;
                 // Returns null when the file cannot be decoded.
                 return    BitmapFactory.decodeFile(filePath, options) ;
    }




   private static Bitmap getBitmapByPath(String fileName) {

        for (int i = 1;; i *= 2)
            try {
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inPreferredConfig = Bitmap.Config.ARGB_4444;
                option.inSampleSize = i;
                return BitmapFactory.decodeFile(fileName, option);
            } catch (OutOfMemoryError e) {
                // 内存不足时加大采样率重试
            }
    }

    /**
     * select album
     *
     * @param data
     * @return
     */
    public static Uri getSelectAlbumUri(Intent data) {
        // data must carry a uri and a type, since both are dereferenced below.
        Uri originalUri = data.getData();
        String type = data.getType();
        // select from album
        if (originalUri.getScheme().equals("file") && type.contains("image/")) {
            String path = originalUri.getEncodedPath();
            if (null != path) {
                // The encoded path is decoded first, so "a%20b.jpg" matches a DATA value of "a
                // b.jpg".
                String decodeStr = Uri.decode(path);
                ContentResolver contentResolver = _activity.getContentResolver();
                StringBuffer stringBuffer = new StringBuffer().append("(")
                        .append(MediaStore.Images.ImageColumns.DATA).append("=").append("?").append(")");
                Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID},
                        stringBuffer.toString(), new String[]{decodeStr}, null);
                int index = 0;
                // If several rows match, the id of the last one wins.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    index = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                }
                cursor.close();

                // An index of 0 means no row matched, and the original uri is kept.
                if (index != 0) {
                    Uri uriAlbum = Uri.parse("content://media/external/images/media/" + index);
                    if (uriAlbum != null) {
                        originalUri = uriAlbum;
                    }
                }
            }
        }

        return originalUri;
    }
}
