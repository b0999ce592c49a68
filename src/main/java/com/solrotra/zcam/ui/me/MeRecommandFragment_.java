/*
 * Extends MeRecommandFragment to tie its view fields to the fragment's lifecycle. onCreateView
 * keeps the root view, onViewCreated fires this fragment's OnViewChangedNotifier, and
 * onViewChanged looks the views up under that root, attaches the reload and back handlers and runs
 * initAll. onDestroyView drops the root and the view fields again, so each recreated view is bound
 * afresh. UI methods are posted to the main thread and the three data loaders run on
 * BackgroundExecutor.
 */
package com.solrotra.zcam.ui.me;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.liaoinstan.springview.widget.SpringView;
import com.solrotra.zcam.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MeRecommandFragment_
        extends MeRecommandFragment
        implements HasViews, OnViewChangedListener
{

    /**
     * Root returned by onCreateView; null before it runs and after onDestroyView.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration during init_ goes to this fragment's notifier, and the previously current
        // notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups go through the stored root, so they return null whenever no view exists rather
        // than throwing.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A root from the base class wins; only when it returns null is tab_me_recommand_fragment
        // inflated, with attachToRoot false because the FragmentManager adds the view to container
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.tab_me_recommand_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and the bound views lets the destroyed hierarchy be collected while
        // the fragment itself lives on, for example on the back stack.
        contentView_ = null;
        springView = null;
        recyclerView = null;
        networkErrorView = null;
        networkWaitView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated follows onCreateView, so contentView_ is already set when the notifier
        // triggers the lookups in onViewChanged.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        springView = ((SpringView) hasViews.findViewById(R.id.springView));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        networkErrorView = ((RelativeLayout) hasViews.findViewById(R.id.networkErrorView));
        networkWaitView = ((RelativeLayout) hasViews.findViewById(R.id.networkWaitView));
        View view_network_reloadView = hasViews.findViewById(R.id.network_reloadView);
        View view_bv_me_fans_head_layout_iv_return_layout = hasViews.findViewById(R.id.bv_me_fans_head_layout_iv_return_layout);
        if (view_network_reloadView!= null) {
            view_network_reloadView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MeRecommandFragment_.this.reload();
                }

            });
        }
        if (view_bv_me_fans_head_layout_iv_return_layout!= null) {
            view_bv_me_fans_head_layout_iv_return_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MeRecommandFragment_.this.clickBack();
                }

            });
        }
        // Runs again every time the view is recreated, after all fields are rebound.
        initAll();
    }

    @Override
    public void initView() {
        // Posted to the main thread; callers do not wait for the base method.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MeRecommandFragment_.super.initView();
            }

        }, 0L);
    }

    @Override
    void showNormal() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MeRecommandFragment_.super.showNormal();
            }

        }, 0L);
    }

    @Override
    void showNetWorkError() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MeRecommandFragment_.super.showNetWorkError();
            }

        }, 0L);
    }

    @Override
    void showNetWorkWait() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MeRecommandFragment_.super.showNetWorkWait();
            }

        }, 0L);
    }

    @Override
    void getData() {
        // Any Throwable from the base loader is passed to the default uncaught-exception handler
        // rather than lost on the executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MeRecommandFragment_.super.getData();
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
                    MeRecommandFragment_.super.getMoreData();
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
                    MeRecommandFragment_.super.getNewData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
