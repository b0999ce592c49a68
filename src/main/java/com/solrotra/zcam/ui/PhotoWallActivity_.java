/*
 * Adds view binding, click wiring and thread dispatch to PhotoWallActivity. onCreate makes this
 * activity's notifier current while init_ registers it as a listener, injects mAPPPararms and sets
 * up a full-screen window without a title. It then inflates activity_photowall, which triggers
 * onViewChanged. That method binds the error, wait, list and spring views, wires reload and back,
 * and calls initAll. The overridden methods keep their superclass logic but change the thread it
 * runs on: adapter updates and the share dialog go to the main thread, while layout setup, the
 * three data loads, share, like and unLike go to a background executor.
 */
package com.solrotra.zcam.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.liaoinstan.springview.widget.SpringView;
import com.solrotra.zcam.R;
import com.solrotra.zcam.dto.MediaInfo;
import com.solrotra.zcam.utils.APPPararms_;

import java.lang.ref.WeakReference;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhotoWallActivity_
    extends PhotoWallActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * This notifier receives this activity's onViewChanged registration and is fired by each
     * setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap covers init_ and super.onCreate only. The notifier is put back before
        // setContentView because the overloads notify onViewChangedNotifier_ directly.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflation comes last, so mAPPPararms is already set and the no-title request has already
        // been made when views are bound.
        setContentView(R.layout.activity_photowall);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The instance comes from APPPararms_.getInstance_ with this activity as context, and it
        // is assigned before super.onCreate runs.
        mAPPPararms = APPPararms_.getInstance_(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The no-title request is valid only before any content is set, which onCreate guarantees
        // by calling setContentView afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Replacing the content later re-binds every field and calls initAll again.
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
        // The casts fix the view type each id must have in the layout. A missing id leaves the
        // field null.
        networkErrorView = ((RelativeLayout) hasViews.findViewById(R.id.networkErrorView));
        networkWaitView = ((RelativeLayout) hasViews.findViewById(R.id.networkWaitView));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        springView = ((SpringView) hasViews.findViewById(R.id.springView));
        View view_btn_reload = hasViews.findViewById(R.id.btn_reload);
        View view_btn_back = hasViews.findViewById(R.id.btn_back);
        // Each click handler is attached only when its id is present, so a layout without
        // btn_reload or btn_back just has no handler for it.
        if (view_btn_reload!= null) {
            view_btn_reload.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PhotoWallActivity_.this.reload();
                }

            });
        }
        if (view_btn_back!= null) {
            view_btn_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PhotoWallActivity_.this.clickBack();
                }

            });
        }
        initAll();
    }

    @Override
    void updateAdapter(final WeakReference<List<MediaInfo>> mediaInfoList) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PhotoWallActivity_.super.updateAdapter(mediaInfoList);
            }

        }, 0L);
    }

    @Override
    void showShareDialog(final String path) {
        // The path is captured and the dialog is shown on the main thread, so background tasks
        // such as share can request it.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PhotoWallActivity_.super.showShareDialog(path);
            }

        }, 0L);
    }

    @Override
    void setLayout() {
        // The superclass layout work runs off the main thread. Any Throwable from it goes to the
        // default uncaught-exception handler rather than staying inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PhotoWallActivity_.super.setLayout();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void getData() {
        // getData, getMoreData and getNewData each submit a separate background task and return
        // without waiting for it. Nothing here orders or cancels overlapping loads.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PhotoWallActivity_.super.getData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void getMoreData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PhotoWallActivity_.super.getMoreData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void getNewData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PhotoWallActivity_.super.getNewData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void share(final String mediaid) {
        // The media id is captured by the task. share, like and unLike all use the same
        // fire-and-forget background dispatch.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PhotoWallActivity_.super.share(mediaid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void like(final String shareid) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PhotoWallActivity_.super.like(shareid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void unLike(final String shareid) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PhotoWallActivity_.super.unLike(shareid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
