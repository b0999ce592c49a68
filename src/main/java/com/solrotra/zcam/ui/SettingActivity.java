/*
 * Settings screen that shows the app's file cache size, clears caches and logs the user out. Cache
 * clearing empties the files directory but keeps the installation id, then clears Glide's disk
 * cache in the background and its memory cache on the main thread. Logging out clears the saved
 * login state, opens the login screen and closes this screen once that screen returns.
 */
package com.solrotra.zcam.ui;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.orhanobut.hawk.Hawk;
import com.solrotra.zcam.R;
import com.solrotra.zcam.utils.Installation;
import com.solrotra.zcam.utils.ShareProperty;
import com.solrotra.zcam.utils.ToastUtil;
import com.solrotra.zcam.utils.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.activity_setting)
@Fullscreen
@WindowFeature(Window.FEATURE_NO_TITLE)
public class SettingActivity extends Activity {
    public static final String TAG = "DetailActivity";

    @ViewById
    TextView title;
    @ViewById
    TextView cachesize;
    @ViewById
    LinearLayout logout;

    @AfterViews
    void initView(){
        title.setText(R.string.setting);
        setCacheSize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the logout row reflects a login or logout made on another
        // screen.
        if(ShareProperty.bLogin)
            logout.setVisibility(View.VISIBLE);
        else
            logout.setVisibility(View.GONE);
        setCacheSize();

    }

    @Click(R.id.back)
       void onClickBack()
    {
       onBackPressed();
    }

    @UiThread
    void toastSuccess(){
        ToastUtil.showShort(this,"清除缓存成功");
    }

    @Click (R.id.clean)
    void onClickClean(){
        // The id is read before the files directory is emptied and written back afterwards, so the
        // installation keeps the same id after a cache clear.
        String id = Installation.id();
        Utils.deleteFolderFile(this.getFilesDir().getAbsolutePath(),false);
        Installation.setInstallationID(id);
        // Glide requires the disk cache to be cleared off the main thread and the memory cache on
        // it, which is why the two calls differ.
        clearGlideDiskCache();
        Glide.get(this).clearMemory();
        setCacheSize();
        toastSuccess();
    }

    @Background
    void clearGlideDiskCache(){
        Glide.get(this).clearDiskCache();
    }

    @Click (R.id.about)
    void onClickAbout(){
        Log.d(TAG,"onClickAbout");
    }

    @Click (R.id.logout)
    void onClickLogout(){
        // Removes the stored "openid" key that WelcomeActivity reads at startup, so the next
        // launch begins logged out.
        Hawk.delete("openid");
        ShareProperty.bLogin = false;
        ShareProperty.wxAccessToken = null;
        ShareProperty.wxUserInfo = null;
        logout.setVisibility(View.GONE);
        Intent intent = new Intent(this, LoginActivity_.class);
        // Request code 1008 is matched in onActivityResult, which closes this screen whatever
        // result the login screen returns.
        this.startActivityForResult(intent, 1008);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1008:
                finish();
                break;
        }
    }


    void setCacheSize(){
        long size = Utils.getFolderSize(getFilesDir());
        String strSize = "";
        // Sizes of 32 bytes or less show as an empty label; for example 20 bytes shows nothing,
        // while larger sizes use Utils.getFormatSize.
        if(size > 32)
            strSize = Utils.getFormatSize(size);
        cachesize.setText(strSize);
    }

}
