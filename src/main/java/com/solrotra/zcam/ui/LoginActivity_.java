/*
 * Subclass of LoginActivity that sets up the window, inflates activity_login and binds its views
 * before the parent's initAll runs. The content change fires onViewChanged, which fills txtLogin
 * and login_btn, sends clicks on login_btn to clickedLoginBtn and on btnBack to clickBack, then
 * calls initAll. showProgress and hideProgress are rerouted so that the parent's versions always
 * run on the main thread, which lets the parent call them from any thread.
 */
package com.solrotra.zcam.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrotra.zcam.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginActivity_
    extends LoginActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier must be current while init_ registers the listener; the previous one
        // returns after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_login);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come before any content is set, or Android throws.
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
        txtLogin = ((TextView) hasViews.findViewById(R.id.txtLogin));
        login_btn = ((LinearLayout) hasViews.findViewById(R.id.login_btn));
        // btnBack is looked up only to attach its listener and kept in no field; a missing id
        // means the listener is skipped.
        View view_btnBack = hasViews.findViewById(R.id.btnBack);
        if (login_btn!= null) {
            login_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LoginActivity_.this.clickedLoginBtn();
                }

            });
        }
        if (view_btnBack!= null) {
            view_btnBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LoginActivity_.this.clickBack();
                }

            });
        }
        // Runs last, after both listeners are attached.
        initAll();
    }

    @Override
    void showProgress(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.showProgress(message);
            }

        }, 0L);
    }

    @Override
    void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.hideProgress();
            }

        }, 0L);
    }

}
