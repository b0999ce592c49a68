/*
 * Shows the URL passed in the "url" intent extra in a WebView with JavaScript enabled. A chrome
 * client drives the progress bar and puts the page title in the header, and the back button
 * behaves like the system back key.
 */
package com.solrotra.zcam.ui;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrotra.zcam.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.activity_webview)
@Fullscreen
@WindowFeature({Window.FEATURE_NO_TITLE})
public class WebviewActivity extends Activity {

    @ViewById
    LinearLayout ll_body;
    @ViewById
    ProgressBar pb_progress;
    @ViewById
    TextView urltitle;
    @ViewById
    WebView wv_body;
    LinearLayout.LayoutParams statusBarHeightParams;
    @AfterViews
    void initAll(){
        init();
    }

    private void init() {
        // A missing "url" extra gives null, and the call is made before JavaScript is enabled on
        // the settings.
        wv_body.loadUrl(getIntent().getStringExtra("url"));
        wv_body.getSettings().setJavaScriptEnabled(true);
        wv_body.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden, and nothing shown here makes it visible again, so
                // later loads in the same WebView show no progress.
                if (newProgress == 100) {
                    pb_progress.setVisibility(View.GONE);
                } else {
                    pb_progress.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The header follows each title the page reports, replacing the layout's initial
                // text.
                urltitle.setText(title);
            }
        });
    }

    @Click(R.id.back)
    void clickBack() {
        onBackPressed();
    }

}
