/*
 * Shows a login screen that starts an external authorisation through WXAPIWrapper and closes
 * itself once ShareProperty.bLogin reports success. A tap disables the button, starts the
 * authorisation and shows a blocking progress dialog. The outcome is only checked in onResume,
 * which hides the dialog and then either finishes or relabels and re-enables the button.
 */
package com.solrotra.zcam.ui;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solrotra.zcam.R;
import com.solrotra.zcam.utils.ShareProperty;
import com.solrotra.zcam.wxapi.WXAPIWrapper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@Fullscreen
@EActivity(R.layout.activity_login)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class LoginActivity extends Activity  {
    public static final String TAG = LoginActivity.class.getSimpleName();

    @ViewById
    TextView txtLogin;
    @ViewById
    LinearLayout login_btn;
    protected MaterialDialog mProgressDialog;

    /**
     * True between a login tap and the next onResume, so only a returning attempt that did not log
     * in changes the button label.
     */
    private boolean bInLogining = false;


    @AfterViews
    void initAll() {
        Log.d(TAG,"initAll");
    }

    @UiThread
    void showProgress(String message) {
        // The dialog is built once and reused while it exists; hideProgress nulls it, so the next
        // call builds a fresh one. The user cannot cancel it, and it keeps the screen on.
        if (mProgressDialog == null) {
            mProgressDialog = new MaterialDialog.Builder(this).cancelable(false)
                    .backgroundColor(Color.WHITE)
                    .title("提示")
                    .titleColor(Color.BLACK)
                    .content(message)
                    .contentColor(Color.BLACK)
                    .progress(true, 0).build();

            mProgressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    @UiThread
    void hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }


    @Click(R.id.login_btn)
    void clickedLoginBtn() {
        // Stays disabled until onResume, so repeated taps cannot start a second authorisation.
        login_btn.setClickable(false);
        authorizedlogin();
        showProgress("登陆中...");
        bInLogining = true;
    }

    @Click(R.id.btnBack)
    void clickBack(){
        this.onBackPressed();
    }

    private void authorizedlogin(){
        WXAPIWrapper.getIstance().authorizedlogin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideProgress();

        // Also runs on first start; bInLogining is false then, so only the button is enabled.
        if(ShareProperty.bLogin){
            finish();
        }else {
            if(bInLogining){
                txtLogin.setText("重新登陆");
                bInLogining = false;
            }
            login_btn.setClickable(true);
        }
    }


}
