/*
 * Adds view binding, click wiring and thread dispatch to SettingActivity. onCreate registers this
 * activity on its own notifier during init_ and sets up a full-screen window without a title, then
 * inflates activity_setting. Inflation triggers onViewChanged, which binds title, cachesize and
 * logout, attaches the back, clean, about and logout handlers, and ends with initView.
 * toastSuccess is moved to the main thread and clearGlideDiskCache to a background executor.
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

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingActivity_
    extends SettingActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Each setContentView overload notifies this instance, and that is how onViewChanged gets
     * called.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes init_'s registration land on onViewChangedNotifier_. The old notifier is
        // restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_setting);
    }

    private void init_(Bundle savedInstanceState) {
        // Unlike the other screens that bind mAPPPararms, init_ here injects no helper objects and
        // only registers the listener and prepares the window.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before content is added, so this call has to stay
        // ahead of setContentView.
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
        title = ((TextView) hasViews.findViewById(R.id.title));
        cachesize = ((TextView) hasViews.findViewById(R.id.cachesize));
        // logout is both a kept field and a click target. Its handler is attached after the field
        // is assigned, and only if the view was found.
        logout = ((LinearLayout) hasViews.findViewById(R.id.logout));
        View view_back = hasViews.findViewById(R.id.back);
        View view_clean = hasViews.findViewById(R.id.clean);
        View view_about = hasViews.findViewById(R.id.about);
        // The back, clean and about views are not stored. They receive a click handler only when
        // their id exists in the layout.
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingActivity_.this.onClickBack();
                }

            });
        }
        if (view_clean!= null) {
            view_clean.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingActivity_.this.onClickClean();
                }

            });
        }
        if (view_about!= null) {
            view_about.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingActivity_.this.onClickAbout();
                }

            });
        }
        if (logout!= null) {
            logout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingActivity_.this.onClickLogout();
                }

            });
        }
        // This screen finishes binding with initView, and it runs again on every later
        // setContentView.
        initView();
    }

    @Override
    void toastSuccess() {
        // The superclass toast runs on the main thread, so the background cache-clearing task can
        // call it.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SettingActivity_.super.toastSuccess();
            }

        }, 0L);
    }

    @Override
    void clearGlideDiskCache() {
        // The disk cache is cleared on a background executor thread, and this call returns without
        // waiting. Any Throwable is handed to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SettingActivity_.super.clearGlideDiskCache();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
