/*
 * Startup splash that restores WeChat login state, checks for updates, reports a visit and moves
 * to MainActivity after half a second. Login restore uses the stored "openid" code. getToken
 * fetches fresh user info and a token, refreshing the token when it has expired, and falls back to
 * the copies cached in Hawk when the fetch returns nothing. The result is published through the
 * static fields of ShareProperty. The move to MainActivity is timed and does not wait for the
 * background login work.
 */
package com.solrotra.zcam.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.orhanobut.hawk.Hawk;
import com.shelwee.update.UpdateHelper;
import com.solrotra.zcam.R;
import com.solrotra.zcam.dto.WXAccessToken;
import com.solrotra.zcam.dto.WXUserInfo;
import com.solrotra.zcam.service.AICloudService;
import com.solrotra.zcam.service.WXService;
import com.solrotra.zcam.utils.Installation;
import com.solrotra.zcam.utils.ShareProperty;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.activity_welcome)
@Fullscreen
@WindowFeature(Window.FEATURE_NO_TITLE)
public class WelcomeActivity extends Activity {
    public static final String TAG = "WelcomeActivity";

    private static final int GOTO_MAIN_ACTIVITY = 0;
    /**
     * Created as a field on the main thread, so its messages run there; handling
     * GOTO_MAIN_ACTIVITY starts MainActivity and finishes this screen so back does not return to
     * it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case GOTO_MAIN_ACTIVITY:
                    Intent intent = new Intent();
                    intent.setClass(WelcomeActivity.this, MainActivity.class);
                    WelcomeActivity.this.startActivity(intent);
                    WelcomeActivity.this.finish();
                    break;
                default:
                    break;
            }

        }
    };

    @Background
    void getToken(String auth_code) {
        ShareProperty.wxUserInfo = AICloudService.getInstance().getWXUserInfo(
                auth_code);
        ShareProperty.wxAccessToken = AICloudService.getInstance().getWXAccessToken(auth_code);
        if (ShareProperty.wxUserInfo != null && ShareProperty.wxAccessToken != null) {
            // An expires_in of zero or less triggers a refresh; if the refresh returns null, login
            // is marked false and the method returns before anything is saved.
            if(ShareProperty.wxAccessToken.getExpires_in() <= 0){
                WXAccessToken accessToken = WXService.getInstance().refreshtoken(APP_ID,"refresh_token",ShareProperty.wxAccessToken.getRefresh_token());
                if(accessToken == null){
                    ShareProperty.bLogin = false;
                    return ;
                }else {
                    ShareProperty.bLogin = true;
                    ShareProperty.wxAccessToken = accessToken;
                    AICloudService.getInstance().setWXAccessToken(accessToken);
                }
            }
            // Also reached after a successful refresh, in which case the refreshed token is the
            // one saved below.
            ShareProperty.bLogin = true;

            // These saved copies are what the fallback branch reads when a later fetch fails.
            Hawk.put("userinfo", ShareProperty.wxUserInfo);
            Hawk.put("refreshtoken", ShareProperty.wxAccessToken);
            Log.d(TAG,"instance.getWXUserInfo name:"
                    + ShareProperty.wxUserInfo.getNickname());

        } else {
            WXUserInfo wxUserInfo = Hawk.get("userinfo");
            WXAccessToken wxAccessToken = Hawk.get("refreshtoken");
            if (wxUserInfo != null && wxAccessToken != null) {
                ShareProperty.wxUserInfo = wxUserInfo;
                ShareProperty.wxAccessToken = wxAccessToken;
                ShareProperty.bLogin = true;
            } else {
                ShareProperty.bLogin = false;
            }
        }
    }

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    @AfterViews
    void initAll() {
        // The "openid" key is removed by SettingActivity on logout, so a logged-out launch skips
        // getToken entirely.
        String oldcode = Hawk.get("openid");
        if (oldcode != null)
            getToken(oldcode);
        else
            ShareProperty.bLogin = false;

        // A fixed 500 ms delay; getToken runs in the background alongside it, so MainActivity may
        // start before the login flags are final.
        mHandler.sendEmptyMessageDelayed(GOTO_MAIN_ACTIVITY, 500);
        UpdateHelper updateHelper = new UpdateHelper.Builder(this)
                .checkUrl("http://update.example/test8083/weixin-server/getVersionInfo")
                .isAutoInstall(false)
                .build();
        updateHelper.check();
        visit();
    }

    @Background
    void visit() {
        String userid = Installation.id();
        Log.d(TAG, "visit userid:" + userid);
        try {
            // The call runs on this background thread; only an IOException is caught and logged,
            // and any other exception propagates.
            AICloudService.getInstance().visit(userid, "2").execute();
        } catch (IOException e) {
            Log.d(TAG, e.toString());
        }
    }

}
