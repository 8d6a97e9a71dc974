/*
 * Hosts a WebView that loads one home site and gives its JavaScript a native bridge named
 * "ScanAction". Through the bridge the page can store or clear login data in SharedPreferences,
 * store and fetch temporary values through TemplateInfo, open the camera, photo picker or file
 * picker, and start a location lookup. A picked or captured file is sent through the Qiniu
 * UploadManager with a token from the page, and an Uploader reports progress back through
 * JavaScript functions that the page names. Tencent location fixes go back to the page by calling
 * locationCallBack. The flags isTakePicture, isPhotoAlbum, isFile, isLocation and isAMapLocation
 * carry the user's choice across permission prompts and activity results, so each bridge call sets
 * them before the step it starts.
 */
package com.zenterix.snpit;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

/**
 * Implements TencentLocationListener so it can receive onLocationChanged and onStatusUpdate. It is
 * also the default uncaught-exception handler and passes each crash on to whatever handler was
 * installed before it.
 */
public class MainActivity extends AppCompatActivity
        implements TencentLocationListener,Thread.UncaughtExceptionHandler {

    private WebView webview;
    private TencentLocationManager mLocationManager;
    /**
     * Location payload built in onLocationChanged; the UI-thread runnable reads this field when it
     * runs, not when it is posted.
     */
    private JSONObject jsonObject;
    /**
     * Credentials object built in automaticLogin and read later by the runnable that injects it
     * into the page.
     */
    private JSONObject  loginJson;
    private String callBack="";// 上传七牛的回调
    private static final String TAG = "AppCompatActivity";
    /**
     * isHomePage compares every link against this address; links with a different host or scheme
     * are handed to external apps instead of this WebView.
     */
    private static final String HOME_URL = "https://m.app.example/";

    private static final String IMAGE_FILE_NAME = "user_head_icon.jpg";
    private static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Uri given to the camera app as EXTRA_OUTPUT. On Android N and later it comes from the
     * FileProvider; before that it is a plain file Uri.
     */
    private Uri uri;// 拍照保存文件的Uri
    /**
     * Set by imageCapture and read by the no-argument uploadQiNiu once the camera returns
     * RESULT_OK, so it must be set before that result arrives.
     */
    private File cameraSavePath;

    //拍照
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    //相册
    private static final int PHOTO_ALBUM_CODE = 3;
    private static final int File_ALBUM_CODE = 4;
    /**
     * Request code for the system location settings screen; returning from that screen clears
     * isLocation.
     */
    private static final int PRIVATE_CODE = 1315;
    /**
     * Request code for the location permission prompt; it is kept apart from 300, which is used
     * for the camera, album and file permission prompts.
     */
    private static final int LOCATION_PERMISSION_CODE = 100;

    /**
     * Animated loading indicator, shown in onPageStarted and hidden in onPageFinished.
     */
    GifImageView loadingGifView;

    /**
     * Upload token for Qiniu. takePhoto stores its whole argument here, while takeInformation,
     * PhotoAlbum and PickFile take only the "token" field.
     */
    private String qiniuToken;
    private UploadManager uploadManager;
    private UpProgressHandler upProgressHandler;
    private UpCancellationSignal upCancellationSignal;
    private UploadOptions uploadOptions;
    private UpCompletionHandler upCompletionHandler;
    private String fileName;
    /**
     * Extra value passed to every Uploader. Only PickFile sets it, and only when the page sends
     * "other"; otherwise it keeps the last value seen, starting empty.
     */
    private String other = "";

    //是否是拍照
    private boolean isTakePicture = false;
    /**
     * Request JSON from the page. Failure paths read the Uploader.UploadError key from it to find
     * the error callback name; the camera upload replaces it with fixed callback names.
     */
    private JSONObject uploadJson;
    //是否是相册
    private boolean isPhotoAlbum = false;
    //是否是文件
    private boolean isFile = false;
    //是否取消上传
    private boolean isProgressCancel;

    /**
     * The Tencent manager's coordinate type is set here, before any location request can start.
     * AMap receives the WebView, so this must run after InitWebView.
     */
    private void InitLocationData(){
        mLocationManager = TencentLocationManager.getInstance(this);
        mLocationManager.setCoordinateType(1);
        amap = new AMap(this,getApplicationContext(),webview);
    }

    /**
     * Started by showGPSContactsAMap or by a granted location permission, and stopped in
     * onDestroy.
     */
    private AMap amap;
    //之前的全局异常处理（bugly）
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;

    /**
     * Chooses the album, file picker or camera from the flags set by the bridge call. When a
     * permission is missing it asks with request code 300; onRequestPermissionsResult then reads
     * the same flags to resume the same branch.
     */
    private void InitPhotoData(){

        //1-是否照片
        if (isPhotoAlbum){
            //2-是否有权限
            if (ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED){

                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},300);
            }else {
                goPhotoAlbum();
            }
        }//1-是否文件
        else if (isFile){
            //2-是否有权限
            if (ContextCompat.checkSelfPermission(MainActivity.this ,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED){

                ActivityCompat.requestPermissions(MainActivity.this  ,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},300);
            }else {
                goFileAlbum();
            }

        } else {
            // The camera branch needs both CAMERA and WRITE_EXTERNAL_STORAGE because imageCapture
            // writes the photo to external storage.
            if (ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 300);
            } else {
                imageCapture();
            }
        }
    }

    /**
     * Configures the WebView's routing, download handling and JavaScript bridge, then loads the
     * start page. It must run after onCreate has set loadingGifView, because the page callbacks
     * show and hide it.
     */
    private void InitWebView() {
        webview = findViewById(R.id.wbv);
        webview.getSettings().setJavaScriptEnabled(true);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true tells the WebView not to load the URL by itself, so each branch
                // below either starts an external activity or calls loadUrl explicitly.
                boolean result = true;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    Uri url = request.getUrl();
                    if (url.toString().startsWith("mailto:")) {
                        Intent sender = new Intent(Intent.ACTION_SENDTO, url);
                        startActivity(sender);
                    } else if (url.toString().startsWith("tel:")) {
                        Intent sender = new Intent(Intent.ACTION_DIAL, url);
                        startActivity(sender);
                    } else {
                        String urlString = url.toString();
                        if (urlString.indexOf("/static/file/") >= 0 || urlString.indexOf("://qiniu.app.example/") >= 0
                                || !isHomePage(urlString)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setData(Uri.parse(urlString));
                            startActivity(intent);
                        } else {
                            view.loadUrl(url.toString());
                        }
                    }
                } else {
                    // On versions at or below Lollipop the decision is left to the default
                    // WebViewClient.
                    result = super.shouldOverrideUrlLoading(view, request);
                }
                return result;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("mailto:")) {
                    MainActivity.this.startActivity(new Intent(
                            Intent.ACTION_SENDTO, Uri.parse(url)));
                } else if (url.startsWith("tel:")) {
                    MainActivity.this.startActivity(new Intent(Intent.ACTION_DIAL,
                            Uri.parse(url)));
                } else if (!isHomePage(url)) {
                    MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e("Start","开始加载");
                BuglyLog.i("web Start",view.getTitle()+" "+url);
                super.onPageStarted(view, url, favicon);
                // The GIF stays visible until onPageFinished hides it again.
                loadingGifView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("End","结束加载");
                Log.e("title",view.getTitle()+" "+url);
                BuglyLog.i("web End",view.getTitle());
                super.onPageFinished(view, url);
                // A home-site page titled exactly "automaticLogin" triggers injection of the
                // stored credentials. The start URL gets that path from InitWebView when a user is
                // saved.
                if (view.getTitle().equals("automaticLogin") && isHomePage(url)){
                    //自动登录
                    automaticLogin();
                }
                loadingGifView.setVisibility(View.INVISIBLE);
            }
        });

        //下载
        webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Every download is handed to an external app through a browsable VIEW intent. The
                // WebView itself does not save files.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });

        // The page sees this object as window.ScanAction. Its methods run on a WebView background
        // thread, so those that touch the WebView go through runOnUiThread or call helpers that
        // do.
        webview.addJavascriptInterface(new Object(){

            @JavascriptInterface
            public void logoutAccount(String json){
                UserlogoutAccount();
            }

            @JavascriptInterface
            public void saveUserInformation(String json){
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String userName = jsonObject.getString("userName");
                    String userPsd = jsonObject.getString("userPsd");
                    saveInformation(userName,userPsd);
                } catch (JSONException e) {
                    e.printStackTrace();
                    CrashReport.postCatchedException(e);
                }
            }

            @JavascriptInterface
            public void saveUserTemplates(String json){
                Log.e("存入临时数据",json);
                //反序列化json
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String key = jsonObject.getString("key");
                    Log.e("key",key);
                    JSONObject value = jsonObject.getJSONObject("value");
                    Log.e("value",value.toString());
                    TemplateInfo.AddTemp(key,value.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    CrashReport.postCatchedException(e);
                }
            }

            @JavascriptInterface
            public void takePhoto(String json){
                Log.e("网页回调",json);
                //打开摄像头拍照
                isTakePicture = true;
                isPhotoAlbum = false;
                isFile = false;
                qiniuToken = json;
                InitPhotoData();
            }

            @JavascriptInterface
            public void getUserTemplates(String json){
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String key = jsonObject.getString("key");
                    boolean deleteData = true;
                    if (jsonObject.has("delete")){
                        deleteData = jsonObject.getBoolean("delete");
                    }
                    String callback = jsonObject.getString("callback");
                    getTemplatesInfo(key,deleteData,callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    CrashReport.postCatchedException(e);
                }

            }

            @JavascriptInterface
            public void takeInformation(String json){
                isTakePicture = false;
                isPhotoAlbum = false;
                isFile = false;
                //反序列化json
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    //Token
                    qiniuToken = jsonObject.getString("token");
                    //Callback
                    callBack = jsonObject.getString("callBack");
                    uploadJson = jsonObject;
                    InitPhotoData();
                } catch (JSONException e) {
                    e.printStackTrace();
                    CrashReport.postCatchedException(e);
                }
            }

            @JavascriptInterface
            public void PhotoAlbum(String json){
                //相册
                isTakePicture = false;
                isPhotoAlbum = true;
                isFile = false;
                //反序列化json
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    //Token
                    qiniuToken = jsonObject.getString("token");
                    //Callback
                    callBack = jsonObject.getString("callBack");
                    uploadJson = jsonObject;
                    InitPhotoData();
                } catch (JSONException e) {
                    e.printStackTrace();
                    CrashReport.postCatchedException(e);
                }
            }

            @JavascriptInterface
            public void PickFile(String json){
                isTakePicture = false;
                isPhotoAlbum = false;
                isFile = true;
                //反序列化json
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    //Token
                    qiniuToken = jsonObject.getString("token");
                    //Callback
                    callBack = jsonObject.getString("callBack");
                    if (jsonObject.has("other")){
                        other = jsonObject.getString("other");
                    }
                    uploadJson = jsonObject;
                    InitPhotoData();
                } catch (JSONException e) {
                    e.printStackTrace();
                    CrashReport.postCatchedException(e);
                }
            }

            @JavascriptInterface
            public void StartLocation(String json){
                // isLocation blocks overlapping requests. It is cleared after the first fix or
                // failure, on return from location settings, and when permission is denied for
                // good.
                if (!isLocation){
                    showGPSContacts();
                    isLocation = true;
                }

            }

            @JavascriptInterface
            public void StartLocationAMap(String json){
                if (!isLocation) {
                    showGPSContactsAMap();
                    isLocation = true;
                }

            }

        },"ScanAction");

        String  url = HOME_URL;

        if (checkUserInformation()){
            //自动登录
            url += "automaticLogin";
        }
        webview.loadUrl(url);
    }

    //是否定位
    public boolean isLocation = false;
    //是否高德定位
    private boolean isAMapLocation = false;

    private static boolean isHomePage(String url) {
        if (url == null) {
            return false;
        }
        Uri home = Uri.parse(HOME_URL);
        Uri page = Uri.parse(url);
        String homeHost = home.getHost();
        return homeHost != null && homeHost.equalsIgnoreCase(page.getHost())
                && home.getScheme().equals(page.getScheme());
    }

    //自动登录
    private void automaticLogin(){
        // Reads the stored name and decoded password and sends them to the page's automaticLogin
        // function as {"name":..,"psd":..}.
        String userName = getUserName();
        String userPsd = getUserPassword();
        loginJson = new JSONObject();
        try {
            loginJson.put("name",userName);
            loginJson.put("psd",userPsd);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checks the current URL again inside the runnable, because the page may have
                    // moved to another host before this runs.
                    if (!isHomePage(webview.getUrl())) {
                        return;
                    }
                    String message = String.format("javascript:automaticLogin(%s)", loginJson.toString());
                    Log.e("数据回调", "javascript:automaticLogin");
                    webview.loadUrl(message);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    //获取存取的信息
    private void getTemplatesInfo(final String key, final boolean delete,final String callback){
        // Posts to the UI thread because the bridge calls this from a background thread. Whatever
        // text TemplateInfo.GetTemp returns is spliced in unquoted as the callback's argument.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String value = TemplateInfo.GetTemp(key,delete);
                String message = String.format("javascript:" + callback + "(%s)", value);
                Log.e("数据回调", message);
                webview.loadUrl(message);
            }
        });
    }

    private void Location(){
        startLocation(null);
    }

    /**
     * Builds a random upload key that keeps the extension after the last dot. /sdcard/a/b.jpg
     * gives "<uuid>.jpg", while a name with no dot, or with its only dot at index 0 such as
     * ".profile", gives the bare UUID.
     */
    private String getUploadName(String saveName) {
        String uploadName = UUID.randomUUID().toString();
        int i = saveName.lastIndexOf(".");
        if (i > 0) {
            return uploadName + saveName.substring(i);
        } else {
            return uploadName;
        }
    }

    @Override
    public void onBackPressed() {
        Log.e("onback","web-----"+webview.canGoBack());
        // Back moves through the WebView history first and only leaves the activity when there is
        // no page left to return to.
        if (webview.canGoBack()){
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    // 拍摄照片
    private void imageCapture(){
        // 用于保存调用相机拍照后所生成的文件
        cameraSavePath = new File(
                Environment.getExternalStorageDirectory().getPath()+"/"+System.currentTimeMillis() + ".jpg");

        // The capture file is named from the current time in milliseconds, for example 123.jpg,
        // and uploadQiNiu later reads it back through cameraSavePath.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 将拍照的图片保存至uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            uri = FileProvider.getUriForFile(MainActivity.this,
                    "com.zenterix.snpit.fileprovider",
                    cameraSavePath);
            // The camera app needs read access to the FileProvider Uri it writes to; file Uris
            // before Android N need no grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else {
            uri = Uri.fromFile(cameraSavePath);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
    }

    /**
     * When the system property qiniu.upHost is set, uploads go to that fixed host over plain HTTP;
     * otherwise UploadManager uses its defaults. The progress handler ignores progress, and the
     * cancel signal polls isProgressCancel each time the library asks.
     */
    private void initData() {
        // qiniu.upHost (host:port) 指定上传服务器
        String upHost = System.getProperty("qiniu.upHost");
        if (upHost != null) {
            uploadManager = new UploadManager(new Configuration.Builder()
                    .zone(new FixedZone(new String[]{upHost})).useHttps(false).build());
        } else {
            uploadManager = new UploadManager();
        }
        upProgressHandler = new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {

            }
        };
        upCancellationSignal = new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return isProgressCancel;
            }
        };
        uploadOptions = new UploadOptions(null, "mime_type", true, upProgressHandler, upCancellationSignal);

    }

    //进入文件选择器
    private void goFileAlbum(){
        // Opens a picker for openable content of any MIME type; the result returns under
        // File_ALBUM_CODE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");//设置类型，我这里是任意类型，任意后缀的可以这样写。
        startActivityForResult(intent, File_ALBUM_CODE);
    }

    //进入相册
    private void goPhotoAlbum() {
        //相册
        Intent intent = new Intent();
        //启动选择图片返回值回调
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The picked image Uri returns under PHOTO_ALBUM_CODE, and onActivityResult turns it into
        // a file path.
        startActivityForResult(intent, PHOTO_ALBUM_CODE);
    }

    // 处理拍照、相册和文件选择的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("回调","回调进入");
        // Any return from location settings, even a cancel, clears isLocation so the page can ask
        // for a location again.
        if (requestCode == PRIVATE_CODE) isLocation = false; //从定位设置返回
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE_CAPTURE:
                    // The camera returns no data Uri here; the photo is already at cameraSavePath.
                    uploadQiNiu();
                    break;
                case PHOTO_ALBUM_CODE:
                    //相册
                    if (resultCode == RESULT_OK && null != data) { //照片目录uri
                        Uri selectedImage = data.getData();
                        String[] filePathColumns = {MediaStore.Images.Media.DATA};
                        // Queries all columns. With a null cursor the Uri's own path is uploaded.
                        // If the DATA column is missing, getColumnIndex returns -1, getString
                        // throws, and the catch sends the error callback.
                        Cursor c = getContentResolver().query(selectedImage, null, null, null, null);
                        if (c == null) {
                            uploadQiNiu(selectedImage.getPath());
                            return;
                        }
                        c.moveToFirst();
                        try {
                            int columnIndex = c.getColumnIndex(filePathColumns[0]);
                            String imagePath = c.getString(columnIndex);
                            uploadQiNiu(imagePath);
                        }catch (Exception e){
                            Log.e("回调错误测试","测试结果"+e.getMessage());
                            if (uploadJson.has(Uploader.UploadError)) //上传失败回调
                                webview.loadUrl("javascript:" + uploadJson.optString(Uploader.UploadError) + "()");
                        }finally {
                            // The cursor is closed on both the success path and the error path.
                            c.close();
                        }
                    }
                    break;
                case File_ALBUM_CODE:
                    //文件
                    String path = AlbumUtil.getFilePath(this, data.getData(),data);
                    if (!"".equals(path)) {
                        uploadQiNiu(path);
                    } else if (uploadJson.has(Uploader.UploadError)) { //上传失败回调
                        webview.loadUrl("javascript:" + uploadJson.optString(Uploader.UploadError) + "()");
                    }
                    break;

            }
        }else {
            // Cancelled or failed pickers only log here, so the page gets no callback for them.
            Log.e(TAG, "result = " + resultCode + ",request = " + requestCode);
        }
    }

    /**
     * Runs on the main thread from onActivityResult. For /storage/x/IMG_1.png the display name is
     * IMG_1.png and the upload key is "<uuid>.png"; a path with no slash uses the key as the name.
     * When callState is true, the page's begin callback runs before the upload is queued.
     */
    public void uploadQiNiu(String path) {

        String uploadName = getUploadName(path);
        Log.e(TAG, "result = " + "wo zaiwaimian ");
        Log.e(TAG, "result = " + "wo jinlaila "+path);
        int filePathIndex = path.lastIndexOf("/");
        if (filePathIndex >= 0 && filePathIndex < path.length()) {
            fileName = path.substring(filePathIndex + 1);
        } else {
            fileName = uploadName;
        }

        String callbackName = callBack;
        if (isTakePicture)
            callbackName = "takingPictureCallBack";

        Uploader uploader = new Uploader(
                fileName,
                uploadName,
                callbackName,
                webview,
                uploadJson,
                other);
        if (uploader.callState()) {
            String message = String.format("javascript:"+uploader.beginUpload+"()");
            webview.loadUrl(message);
        }
        uploadManager.put(path,
                uploadName,
                qiniuToken,
                uploader.upCompletionHandler,
                uploadOptions);
    }

    /**
     * Camera upload on a new worker thread. cameraSavePath.getName() has no slash, so for 123.jpg
     * the display name falls back to the upload key, "<uuid>.jpg".
     */
    public void uploadQiNiu() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = cameraSavePath.getName();

                String uploadName = getUploadName(path);
                int filePathIndex = path.lastIndexOf("/");
                if (filePathIndex >= 0 && filePathIndex < path.length()) {
                    fileName = path.substring(filePathIndex + 1);
                } else {
                    fileName = uploadName;
                }
                String callbackName = callBack;
                if (isTakePicture)
                    callbackName = "takingPictureCallBack";
                // Replaces the page's request JSON with fixed begin and error callback names.
                // Later failure paths in onActivityResult will read these names until a bridge
                // call sets uploadJson again.
                uploadJson = new JSONObject();
                try {
                    uploadJson.put("beginUploadCallback","takingPictureBegin");
                    uploadJson.put("uploadError","takingPictureError");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Uploader uploader = new Uploader(fileName,
                        uploadName,
                        callbackName,
                        webview,
                        uploadJson,
                        other);

                // Passes the File itself rather than a path string.
                uploadManager.put(cameraSavePath,
                        uploadName,
                        qiniuToken,
                        uploader.upCompletionHandler,
                        uploadOptions);
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if(getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Keeps the handler that was installed before this activity, so uncaughtException can pass
        // crashes on and onDestroy can restore it.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        loadingGifView = findViewById(R.id.image);

        try {
            //设置gif
            GifDrawable gifFromAssets = new GifDrawable(getAssets(), "loading.gif");
            loadingGifView.setImageDrawable(gifFromAssets);
            loadingGifView.setVisibility(View.INVISIBLE);
        } catch (IOException e) {
            CrashReport.postCatchedException(e);
        }

        //状态栏颜色
        Eyes.setStatusBarColor(this, ContextCompat.getColor(this,R.color.colorOrange));

        //上传
        initData();
        //web
        InitWebView();
        //位置
        InitLocationData();

        //bugly
        CrashReport.setJavascriptMonitor(webview,false);
    }

    // 申请定位权限
    static final String[] locationPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            };
    //腾讯
    public void showGPSContacts() {
        isAMapLocation = false;

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS模块是否开启，如果没有则开启
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Log.e("showGPSContacts", "开启");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.e("showGPSContacts","111");
                if (ContextCompat.checkSelfPermission(this,
                        ACCESS_FINE_LOCATION )!= PackageManager.PERMISSION_GRANTED ) {

                    ActivityCompat.requestPermissions(this, locationPermissions,
                            LOCATION_PERMISSION_CODE);

                } else {//已授权
                    Log.e("showGPSContacts","222");
                    Location();
                }
            } else {//API 23以下
                Log.e("showGPSContacts","333");
                Location();
            }
        }else {
            Log.e("showGPSContacts","未开启");
            Toast.makeText(this, "系统检测到未开启GPS定位服务,请开启", Toast.LENGTH_SHORT)
                    .show();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, PRIVATE_CODE);
        }
    }

    /**
     * Same flow as showGPSContacts, but it starts amap instead of the Tencent request and marks
     * isAMapLocation so the permission result resumes this provider.
     */
    public void showGPSContactsAMap() {
        isAMapLocation = true;

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS模块是否开启，如果没有则开启
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Log.e("showGPSContacts", "开启");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.e("showGPSContacts","111");
                if (ContextCompat.checkSelfPermission(this,
                        ACCESS_FINE_LOCATION )!= PackageManager.PERMISSION_GRANTED ) {

                    ActivityCompat.requestPermissions(this, locationPermissions,
                            LOCATION_PERMISSION_CODE);

                } else {//已授权
                    Log.e("showGPSContacts","222");
                    amap.Start();
                }
            } else {//API 23以下
                Log.e("showGPSContacts","333");
                amap.Start();
            }
        }else {
            Log.e("showGPSContacts","未开启");
            Toast.makeText(this, "系统检测到未开启GPS定位服务,请开启", Toast.LENGTH_SHORT)
                    .show();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, PRIVATE_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION_CODE:
                //如果用户取消,grantResults可能为空.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                    // Only grantResults[0] is checked, which belongs to ACCESS_COARSE_LOCATION
                    // because of the order in locationPermissions.
                    if (isAMapLocation) amap.Start(); else Location();
                }else if (ActivityCompat.shouldShowRequestPermissionRationale(this, ACCESS_FINE_LOCATION)){
                    //否则已拒绝(授权)，可再次申请

                    if (isAMapLocation) showGPSContactsAMap(); else showGPSContacts();
                }else{
                    //已永久拒绝，不再申请
                    isLocation = false;
                }
                break;
            case 300:
                // Resumes the branch InitPhotoData chose by reading the same flags. A denial does
                // nothing, so the page gets no callback.
                if (grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    if (isPhotoAlbum) {
                        goPhotoAlbum();
                    } else if (isFile) {
                        goFileAlbum();
                    } else {
                        imageCapture();
                    }
                }
            default:
                break;
        }
    }

    // 默认定位请求间隔：5000毫秒
    private static final long DEFAULT_INTERVAL_IN_MILLISECONDS = 5000L;

    /**
     * Asks for updates every 5000 ms. onLocationChanged removes the listener after the first
     * callback, so the page receives at most one fix per request. The return code is only logged.
     */
    public void startLocation(View view) {
        Log.e("startLocation","444");
        // 创建定位请求
        TencentLocationRequest request = TencentLocationRequest.create();
        // 设置定位周期(位置监听器回调周期)为5s
        request.setInterval(DEFAULT_INTERVAL_IN_MILLISECONDS);

        // 开始定位
        int error = mLocationManager.requestLocationUpdates(request, this);
        Log.e("startLocation", "定位结果 = " + error);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops both location providers and gives the default exception handler back to the
        // handler saved in onCreate.
        stopLocation(null);
        amap.Stop();
        Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
    }

    public void stopLocation(View view) {
        mLocationManager.removeUpdates(this);
    }

    //腾讯地图
    /**
     * 位置变化时触发
     * @param location 新的位置
     * @param error 状态码
     * @param reason 描述信息
     */
    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        String desc;
        // Error code 0 is treated as success and builds {longitude, latitude, time, address}. Any
        // other code is only logged, so the page gets no callback on failure.
        if (error == 0){
            StringBuilder sb = new StringBuilder();
            sb.append("(纬度=").append(location.getLatitude())
                    .append(",经度=").append(location.getLongitude())
                    .append(",精度=").append(location.getAccuracy())
                    .append("), 来源=").append(location.getProvider())
                    .append(", 地址=").append(location.getAddress());

            desc = sb.toString();

            Date date = new Date();
            Log.i("md","时间time为： "+date.toLocaleString());
            // The pattern uses the default locale, so the weekday text (E) depends on the device
            // language.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年-MM月dd日-HH时mm分ss秒 E");
            String nowDate = simpleDateFormat.format(date);

            jsonObject = new JSONObject();

            try {
                jsonObject.put("longitude",location.getLongitude());
                jsonObject.put("latitude",location.getLatitude());
                jsonObject.put("time",nowDate);
                jsonObject.put("address",location.getAddress());
                // Posted to the UI thread because the WebView may only be driven from there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String message = String.format("javascript:locationCallBack(%s)", jsonObject.toString());
                        Log.e("腾讯数据回调", message);
                        webview.loadUrl(message);
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
                CrashReport.postCatchedException(e);
            }
        }else {
            desc = "定位失败: " + reason;

        }
        // Stops after the first result, success or failure, and clears isLocation so StartLocation
        // or StartLocationAMap can run again.
        stopLocation(null);
        isLocation = false;
        Log.i("DemoStatusActivity", desc);
    }

    /**
     * 定位状态改变时触发
     */
    @Override
    public void onStatusUpdate(String name, int status, String desc) {
        // Only status 2 produces a toast; all other status codes are ignored.
        if (status == 2){
            Toast.makeText(MainActivity.this,"定位权限被禁用!",Toast.LENGTH_SHORT).show();
        }
    }

    public boolean checkUserInformation(){
        SharedPreferences readPreferences = getSharedPreferences("userData",
                MODE_PRIVATE);
        String userName = readPreferences.getString("USER_ID","");
        // A user counts as saved only when USER_ID is non-empty. After UserlogoutAccount writes
        // "", this returns false.
        return !(userName == null || userName.equals(""));
    }

    public String getUserName(){
        SharedPreferences readPreferences = getSharedPreferences("userData",
                MODE_PRIVATE);
        return readPreferences.getString("USER_ID","");
    }

    public String getUserPassword(){
        SharedPreferences readPreferences = getSharedPreferences("userData",
                MODE_PRIVATE);
        String encodeStr = readPreferences.getString("USER_PWD","");
        // Reverses the Base64 encoding done in saveInformation. An empty stored value decodes to
        // an empty string.
        return new String(Base64.decode(encodeStr.getBytes(),Base64.DEFAULT));
    }

    //存储密码
    public void saveInformation(String userNameStr,String userPasswordStr){

        // Base64.DEFAULT adds a trailing line break, which Base64.decode accepts when the password
        // is read back.
        String encodePwd = Base64.encodeToString(userPasswordStr.getBytes(), Base64.DEFAULT);//Base64编码
        //获取sharedpreferences对象
        SharedPreferences sharedPreferences = getSharedPreferences("userData", MODE_PRIVATE);

        //获取sharedpreferences的编辑对象Editor

        SharedPreferences.Editor editor = sharedPreferences.edit();

        //存入数据Editor以键值对的形式保存数据
        editor.putString("USER_ID", userNameStr);
        // apply writes to disk in the background, but later reads through SharedPreferences
        // already see the new values.
        editor.putString("USER_PWD", encodePwd);

        //提交使更改生效
        editor.apply();
    }

    //退出登录
    public  void UserlogoutAccount(){
        // Writes empty strings instead of removing the keys; checkUserInformation and getUserName
        // treat empty as logged out.
        SharedPreferences sharedPreferences = getSharedPreferences("userData", MODE_PRIVATE);

        //获取sharedpreferences的编辑对象Editor

        SharedPreferences.Editor editor = sharedPreferences.edit();

        //存入数据Editor以键值对的形式保存数据
        editor.putString("USER_ID", "");
        editor.putString("USER_PWD", "");

        //提交使更改生效
        editor.apply();

    }

    //全局捕捉异常
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Only logs the throwable and hands it to the handler saved in onCreate; if there was
        // none, nothing else handles it here.
        Log.i("AAA", "uncaughtException   " + ex);
        if (defaultExceptionHandler != null) {
            defaultExceptionHandler.uncaughtException(thread, ex);
        }
    }
}
