/*
 * A singleton bean that wraps an AMap location client. The first getGPS call builds the client,
 * and each getGPS call starts locating. The client then reports fixes to onLocationChanged at the
 * set interval. A permission failure, a connection failure, or a success whose address is longer
 * than three characters stops location; a success is also stored in mLoc. Only permission failures
 * and accepted successes reach the single registered listener. destroyLocation releases the client
 * and clears bInit, so the next getGPS builds a new one. stopGPS and getLastKnownLocation need a
 * client, so getGPS must run first and again after any destroyLocation.
 */
package com.solrotra.zcam.service;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.solrotra.zcam.utils.ToastUtil;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * 高德定位
 */
@EBean(scope = EBean.Scope.Singleton)
public class GPSService implements AMapLocationListener {
    public static final String TAG = "GPSService";

    @RootContext
    Context mContext;
    /**
     * Set after init builds the client and cleared by destroyLocation, so getGPS rebuilds the
     * client only when needed.
     */
    boolean bInit;

    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption = null;
    /**
     * Last accepted fix; it stays null until a successful result with a long enough address
     * arrives.
     */
    private AMapLocation mLoc;
    /**
     * Holds one listener only; each call to setMonMyLocationChanged replaces the previous one.
     */
    private OnMyLocationChanged mOnMyLocationChanged;

    public GPSService() {
        bInit = false;
    }

    public void init() {
        //初始化client
        locationClient = new AMapLocationClient(mContext.getApplicationContext());

        //初始化定位参数
        locationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // The interval is in milliseconds: 10 * 1000 gives a fix every ten seconds until location
        // stops.
        locationOption.setInterval(10 * 1000);
        //设置返回逆地址解析信息
        locationOption.setNeedAddress(true);

        //设置异步返回定位结果
        locationClient.setLocationListener(this);
        //设置定位参数
        locationClient.setLocationOption(locationOption);
    }

    public void getGPS() {
        if (!bInit){
            init();
            bInit = true;
        }
        //启动定位
        locationClient.startLocation();
    }

    public void stopGPS() {
        locationClient.stopLocation();
    }

    public AMapLocation getLastKnownLocation() {
        return locationClient.getLastKnownLocation();
    }

    /**
     * The null check makes a second call do nothing, since the first call sets locationClient to
     * null.
     */
    public void destroyLocation() {
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
            bInit = false;
            Log.e(TAG, "destroy locationClient");
        }
    }

    /**
     * 定位结果回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation loc) {
        if (null != loc) {
            //解析定位结果
            if (loc.getErrorCode() == AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION) {
                // A permission failure also goes to the listener, so the listener must check
                // getErrorCode and not assume it received a real fix.
                if (mOnMyLocationChanged != null) {
                    mOnMyLocationChanged.onMyLocationChanged(loc);
                }
                locationClient.stopLocation();
            }
            if (loc.getErrorCode() == AMapLocation.ERROR_CODE_FAILURE_CONNECTION) {
                ToastUtil.showLong(mContext, "网络连接异常，无法定位");
                locationClient.stopLocation();
            }
            // This check accepts a fix only if its address has more than three characters. An
            // empty address, or one of exactly three characters, falls to the else branch, and
            // location keeps running. Permission and connection failures also reach the else
            // branch and are logged there, after location has been stopped above.
            if (loc.getErrorCode() == AMapLocation.LOCATION_SUCCESS && loc.getAddress() != null && loc.getAddress().length() > 3) {
                Log.e(TAG, loc.getAddress());
                this.mLoc = loc;
                if (mOnMyLocationChanged != null) {
                    mOnMyLocationChanged.onMyLocationChanged(mLoc);
                }
                locationClient.stopLocation();
            } else {
                Log.e(TAG, "location Error, ErrCode:"
                        + loc.getErrorCode() + ", errInfo:"
                        + loc.getErrorInfo());
            }
        }
    }

    public AMapLocation getmLoc() {
        return mLoc;
    }

    public void setMonMyLocationChanged(OnMyLocationChanged onMyLocationChanged) {
        mOnMyLocationChanged = onMyLocationChanged;
    }

    public interface OnMyLocationChanged {
        void onMyLocationChanged(AMapLocation loc);
    }
}
