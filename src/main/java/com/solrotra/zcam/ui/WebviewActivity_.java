/*
 * Adds view binding and click wiring to WebviewActivity. onCreate makes this activity's notifier
 * current while init_ registers it and sets up a full-screen window with no title, then inflates
 * activity_webview. The resulting onViewChanged binds the container, progress bar, title text and
 * web view, attaches the back handler, and calls initAll. No method here changes threads.
 */
package com.solrotra.zcam.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrotra.zcam.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebviewActivity_
    extends WebviewActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listener registration in init_ goes to onViewChangedNotifier_ because of this swap. The
        // earlier notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_webview);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The no-title request must precede any setContentView call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    // Activity.findViewById is generic since API 26; HasViews declares it returning View.
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts fix each id's view type in the layout. An absent id leaves its field null
        // before initAll runs.
        ll_body = ((LinearLayout) hasViews.findViewById(R.id.ll_body));
        pb_progress = ((ProgressBar) hasViews.findViewById(R.id.pb_progress));
        urltitle = ((TextView) hasViews.findViewById(R.id.urltitle));
        wv_body = ((WebView) hasViews.findViewById(R.id.wv_body));
        View view_back = hasViews.findViewById(R.id.back);
        // The back handler exists only if the layout has that id.
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    WebviewActivity_.this.clickBack();
                }

            });
        }
        // This runs on each content change, so initAll must tolerate being called more than once.
        initAll();
    }

}
