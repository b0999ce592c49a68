/*
 * Extends MeFansActivity to bind its layout's views into the inherited fields, attach the reload
 * and back click handlers, and move calls onto the right thread. onCreate registers this object on
 * its own OnViewChangedNotifier. Every setContentView variant then fires that notifier, which
 * calls onViewChanged to look up the views and finally runs initAll. View-touching methods are
 * posted to the main thread through UiThreadExecutor, and the data loaders run on
 * BackgroundExecutor, so callers on either thread return without waiting.
 */
package com.solrotra.zcam.ui.me;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liaoinstan.springview.widget.SpringView;
import com.solrotra.zcam.R;
import com.solrotra.zcam.dto.UserInfoDTO;

import java.lang.ref.WeakReference;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MeFansActivity_
    extends MeFansActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity; it calls onViewChanged each time a content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current while init_ and super.onCreate run, so
        // registrations made then attach to it; the previous one is restored afterwards so outer
        // objects keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate, so the view fields are still null during
        // it; this call fires the notifier, which binds them and runs initAll.
        setContentView(R.layout.activity_mefans);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Firing after super.setContentView means the views exist when onViewChanged looks them
        // up; calling any setContentView again rebinds the fields and runs initAll a second time.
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
        // Each lookup yields null when the current layout has no view with that id, so these
        // fields are not guaranteed non-null.
        springView = ((SpringView) hasViews.findViewById(R.id.springView));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        title = ((TextView) hasViews.findViewById(R.id.title));
        networkErrorView = ((RelativeLayout) hasViews.findViewById(R.id.networkErrorView));
        networkWaitView = ((RelativeLayout) hasViews.findViewById(R.id.networkWaitView));
        View view_network_reloadView = hasViews.findViewById(R.id.network_reloadView);
        View view_bv_me_fans_head_layout_iv_return_layout = hasViews.findViewById(R.id.bv_me_fans_head_layout_iv_return_layout);
        // Handlers are attached only to views that exist in the layout; a missing id means no
        // handler, not an error.
        if (view_network_reloadView!= null) {
            view_network_reloadView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MeFansActivity_.this.reload();
                }

            });
        }
        if (view_bv_me_fans_head_layout_iv_return_layout!= null) {
            view_bv_me_fans_head_layout_iv_return_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MeFansActivity_.this.clickBack();
                }

            });
        }
        // Called last so that initAll sees every field already bound.
        initAll();
    }

    @Override
    public void initView() {
        // The call is posted rather than run inline, so the caller returns before the base method
        // executes, even when already on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MeFansActivity_.super.initView();
            }

        }, 0L);
    }

    @Override
    void showNormal() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MeFansActivity_.super.showNormal();
            }

        }, 0L);
    }

    @Override
    void showNetWorkError() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MeFansActivity_.super.showNetWorkError();
            }

        }, 0L);
    }

    @Override
    void showNetWorkWait() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MeFansActivity_.super.showNetWorkWait();
            }

        }, 0L);
    }

    @Override
    void updateAdapter(final WeakReference<List<UserInfoDTO>> userinfolist) {
        // The posted task receives the same WeakReference; the base method sees whatever list it
        // still refers to when the task runs.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MeFansActivity_.super.updateAdapter(userinfolist);
            }

        }, 0L);
    }

    @Override
    void getData() {
        // The base loader runs on a BackgroundExecutor thread; any Throwable is handed to the
        // default uncaught-exception handler, so it surfaces like a crash instead of vanishing
        // inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MeFansActivity_.super.getData();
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
                    MeFansActivity_.super.getMoreData();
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
                    MeFansActivity_.super.getNewData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
