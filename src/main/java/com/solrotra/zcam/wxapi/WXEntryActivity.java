package com.solrotra.zcam.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.orhanobut.hawk.Hawk;
import com.solrotra.zcam.service.AICloudService;
import com.solrotra.zcam.utils.ShareProperty;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The activity WeChat's SDK answers to. A granted sign-in gives an auth code: it is kept under
 * Hawk "openid" (WelcomeActivity signs in with it at the next start) and the user is signed in
 * with it now, as WelcomeActivity.getToken does. Any other answer just closes this screen.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public static final String TAG = "WXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!WXAPIWrapper.getIstance().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!WXAPIWrapper.getIstance().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    /**
     * Finishes only after the sign-in call returned, so the login screen sees the result when it
     * resumes.
     */
    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK
                && ((SendAuth.Resp) resp).code != null) {
            String code = ((SendAuth.Resp) resp).code;
            Hawk.put("openid", code);
            new Thread(() -> {
                login(code);
                runOnUiThread(this::finish);
            }).start();
        } else {
            Log.d(TAG, "resp type:" + resp.getType() + " errCode:" + resp.errCode);
            finish();
        }
    }

    private void login(String code) {
        ShareProperty.wxUserInfo = AICloudService.getInstance().getWXUserInfo(code);
        ShareProperty.wxAccessToken = AICloudService.getInstance().getWXAccessToken(code);
        if (ShareProperty.wxUserInfo != null && ShareProperty.wxAccessToken != null) {
            Hawk.put("userinfo", ShareProperty.wxUserInfo);
            Hawk.put("refreshtoken", ShareProperty.wxAccessToken);
            ShareProperty.bLogin = true;
        } else {
            ShareProperty.bLogin = false;
        }
    }
}
