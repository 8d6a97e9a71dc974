/*
 * Carries the context of one upload and reports its progress to a page in a WebView by loading
 * javascript: URLs. The constructor reads the error and begin callback names from the upload JSON,
 * fires the begin callback right away, and builds upCompletionHandler for the Qiniu upload to call
 * when it ends. The handler sends the uploaded key, the file name and the other value to the
 * success callback, or calls the error callback when the response can't be read.
 */
package com.zenterix.snpit;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONException;
import org.json.JSONObject;

public class Uploader{
    private String fileName;
    private String uploadName;
    WebView webView;
    private String callback;
    private String other;
    private JSONObject uploadJson;
    public String errorCallback;
    public String beginUpload;
    public static final String Token = "token";   //七牛token
    public static final String Callback = "callBack";  //上传结束后执行回调
    public static final String Other = "other";   //其他参数
    public static final String BeginUpload = "beginUploadCallback"; //开始上传
    public static final String UploadError = "uploadError";  //上传错误
    public  UpCompletionHandler upCompletionHandler;

    public Uploader(final String fileName, String uploadName, final String callback, final WebView webView, JSONObject uploadJson, final String other){
        this.fileName = fileName;
        this.uploadName = uploadName;
        this.callback = callback;
        this.uploadJson = uploadJson;
        this.webView = webView;
        this.other = other;

        // A missing key throws and leaves the later field null, so callState stays false and
        // neither the begin callback nor the error callbacks run.
        try{
            errorCallback = uploadJson.getString(UploadError);//上传错误回调
            beginUpload = uploadJson.getString(BeginUpload); //开始上传
        }catch (Exception ex){

        }

        //开始上传回调
        if (callState()){
            // Fires while the Uploader is being constructed, not when the upload itself begins.
            String urlStr = String.format("javascript:" + beginUpload + "()");
            redirect(urlStr);
        }
        upCompletionHandler = new UpCompletionHandler() {

            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {

                if(info.isOK()) {
                    Log.e("com" , "成功");
                } else {
                    Log.e("fail" , "失败");
                    CrashReport.postCatchedException(new Throwable("updateQiniuFailed " + info.error));
                }

                // Runs on success and failure alike; a null response throws into the general
                // catch, and a response without "key" throws into the JSONException catch.
                try {
                    Log.e("info", info.toString());
                    Log.e("response", response.toString());
                    String uploadedKey = response.getString("key");
                    //创建JSON
                    JSONObject joData = new JSONObject();
                    try{
                        joData.put("key", uploadedKey);
                        joData.put("name", fileName);
                        joData.put("other",other);
                    }catch (JSONException je){
                        je.printStackTrace();
                    }
                    // 转义后放入单引号的 JS 字符串中
                    String data = joData.toString().replace("\\", "\\\\").replace("'", "\\'");
                    String call = String.format("javascript:%s('%s')", callback, data);
                    redirect(call);
                }
                catch (JSONException je){
                    je.printStackTrace();
                    CrashReport.postCatchedException(je);
                    if (callState()) {  //上传失败回调
                        redirect(String.format("javascript:" + errorCallback + "()"));
                    }
                }
                catch (Exception e){
                    if (callState()) {  //上传失败回调
                        String errorCallbackUrlStr = String.format("javascript:" + errorCallback + "()");
                        redirect(errorCallbackUrlStr);
                    }
                }
            }
        };
    }

    //H5回调
    private void redirect(final String url){
        final WebView view = webView;
        // WebView calls belong on the main thread, and the completion handler may run on another
        // thread, so each load is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                view.loadUrl(url);
            }
        });
    }

    //回调状态
    public boolean callState() {
        // True only when both callback names are non-null and non-empty.
        return (errorCallback != null && !"".equals(errorCallback)) && (beginUpload != null && !"".equals(beginUpload));
    }
}
