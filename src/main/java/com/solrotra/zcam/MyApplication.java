/*
 * Runs once when the process starts: it keeps a static reference to the application, initialises
 * the WXAPIWrapper instance, then initialises Hawk storage.
 */
package com.solrotra.zcam;

import android.app.Application;
import android.content.Context;

import com.orhanobut.hawk.Hawk;
import com.solrotra.zcam.wxapi.WXAPIWrapper;

public class MyApplication extends Application {

    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;
        WXAPIWrapper.getIstance().initAPI(MyApplication.this);

        Hawk.init(this)
                .build();
    }

}
