/*
 * Requests one device location from the AMap location client and hands it to the page in a WebView
 * by calling its JavaScript locationCallBack with a JSON object of longitude, latitude, formatted
 * time and address. The constructor builds the client and a one-shot option that rejects mock
 * locations, and Start applies that option and starts locating. The listener runs per result,
 * posts the JavaScript call to the main thread on success, and then calls Stop, which stops the
 * client and clears the activity's isLocation flag.
 */
package com.zenterix.snpit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.tencent.bugly.crashreport.CrashReport;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 高德地图
 *
 */
public class AMap {
    private MainActivity activity;

//声明AMapLocationClient类对象

     public AMapLocationClient mLocationClient = null;
    //声明定位回调监听器
     public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            String desc = "";
            // Error code 0 marks a valid fix; any other code only builds a failure text for the
            // log, so the page gets no callback at all when locating fails.
            if (amapLocation.getErrorCode() == 0) {
                desc = "(纬度=" + amapLocation.getLatitude() + ",经度="
                        + amapLocation.getLongitude() + ",精度=" + amapLocation.getAccuracy()
                        + "), 来源=" + amapLocation.getProvider() + ", 地址="
                        + amapLocation.getAddress();
                Date date=new Date();
                Log.i("md","时间time为： " + date.toLocaleString() );

                // The time is the phone clock when the callback runs, not when the fix was taken,
                // and the trailing E adds the weekday name in the default locale.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年-MM月dd日-HH时mm分ss秒 E");
                String dateStr = sdf.format(date);
                JSONObject json=new JSONObject();
                try {
                    json.put("longitude", amapLocation.getLongitude());
                    json.put("latitude", amapLocation.getLatitude());
                    json.put("time", dateStr);
                    json.put("address", amapLocation.getAddress());
                    // The JSON text is put in as the literal argument, so the page receives an
                    // object such as locationCallBack({"longitude":116.3,"latitude":39.9,...}).
                    final String callback = String.format("javascript:locationCallBack(%s)", json.toString());
                    Log.e("高德底图数据回调",callback);
                    // loadUrl must run on the WebView's (main) thread, so the JS call is posted to the
                    // main thread's handler rather than run on whichever thread delivers the location.
                    new Handler(Looper.getMainLooper()).post( new Runnable() {
                        @Override
                        public void run() {
                            //调用JS中的方法
                            webView.loadUrl(callback);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    CrashReport.postCatchedException(e);//bugly记录异常
                }


            } else {
                //定位失败
                desc = "定位失败: " + amapLocation.getErrorInfo();
            }


        // Runs after success and failure alike, so each Start produces at most one handled result
        // and the activity flag is reset either way.
        Stop();// 停止定位
        Log.i("DemoStatusActivity", desc);

        }
    };

    //声明AMapLocationClientOption对象
     public AMapLocationClientOption mLocationOption = null;

    private WebView webView;
    //初始化
    public AMap(MainActivity activity, Context context, WebView webView) {
        //初始化client
        this.activity=activity;
        this.webView = webView;
        mLocationClient = new AMapLocationClient(context);
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        mLocationOption = new AMapLocationClientOption();
        // 只定位一次
        mLocationOption.setOnceLocation(true);

        // 不允许模拟定位
        mLocationOption.setMockEnable(false);

    }


    //启动定位
     public void Start(){
        // The option is applied on every Start rather than once in the constructor, so changes
        // made to mLocationOption in the meantime take effect on the next request.
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    //停止定位
    public void Stop(){
        mLocationClient.stopLocation();
        activity.isLocation=false;
    }



}
