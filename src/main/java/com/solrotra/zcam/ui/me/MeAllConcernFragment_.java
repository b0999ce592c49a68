/*
 * Subclass that inflates the layout, binds the four views and the two click targets by id, and
 * only then calls initAll. It also reroutes the annotated methods: initView, the show methods and
 * updateAdapter are posted to the main thread, while getData, getMoreData and getNewData run on
 * BackgroundExecutor. The steps run in a set order: onCreate registers this object with its own
 * notifier, onViewCreated fires that notifier, and onViewChanged does the binding. builder()
 * returns instances of this subclass, so the rerouting is in place.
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
import com.solrotra.zcam.dto.UserInfoDTO;

import java.lang.ref.WeakReference;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MeAllConcernFragment_
        extends MeAllConcernFragment
        implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_, so the registration there lands on this
        // fragment's notifier, and the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups made at those times
        // bind nothing.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the superclass returns no view, the layout is inflated here; attachToRoot is false
        // because the fragment manager adds the view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.tab_me_allconcern_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clears the bound fields once the view is gone; delayed callbacks and background tasks
        // that run afterwards rely on the base class's null checks.
        super.onDestroyView();
        contentView_ = null;
        networkErrorView = null;
        networkWaitView = null;
        springView = null;
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState) ;
        // Triggers onViewChanged, so binding and initAll happen only after the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout yields null; the click targets are null-checked, while the
        // four fields are assigned as found.
        networkErrorView = ((RelativeLayout) hasViews.findViewById(R.id.networkErrorView));
        networkWaitView = ((RelativeLayout) hasViews.findViewById(R.id.networkWaitView));
        springView = ((SpringView) hasViews.findViewById(R.id.springView));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        View view_reload = hasViews.findViewById(R.id.reload);
        View view_back = hasViews.findViewById(R.id.back);
        if (view_reload!= null) {
            view_reload.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MeAllConcernFragment_.this.reload();
                }

            });
        }
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MeAllConcernFragment_.this.clickBack();
                }

            });
        }
        // Called last, so the adapter and layout manager are created after every view has been
        // bound.
        initAll();
    }

    @Override
    public void initView() {
        // Posted with no delay; when called from getData's background thread, these tasks reach
        // the main thread in the order they were posted.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MeAllConcernFragment_.super.initView();
            }

        }, 0);
    }

    @Override
    void showNormal() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MeAllConcernFragment_.super.showNormal();
            }

        }, 0);
    }

    @Override
    void showNetWorkError() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MeAllConcernFragment_.super.showNetWorkError();
            }

        }, 0);
    }

    @Override
    void showNetWorkWait() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MeAllConcernFragment_.super.showNetWorkWait();
            }

        }, 0);
    }

    @Override
    void updateAdapter(final WeakReference<List<UserInfoDTO>> userinfolist) {
        // The parameter is final so the Runnable can capture it; the list it wraps stays reachable
        // through loaded.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MeAllConcernFragment_.super.updateAdapter(userinfolist);
            }

        }, 0);
    }

    @Override
    void getData() {
        // Each call queues a new task, so repeated visibility changes or reload taps can queue
        // several getData runs, each waiting for isCreated.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0l, "") {


            @Override
            public void execute() {
                try {
                    MeAllConcernFragment_.super.getData();
                } catch (Throwable e) {
                    // Any exception from the body, including one from the fetch, is passed to the
                    // default uncaught-exception handler instead of staying inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void getMoreData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0l, "") {


            @Override
            public void execute() {
                try {
                    MeAllConcernFragment_.super.getMoreData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void getNewData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0l, "") {


            @Override
            public void execute() {
                try {
                    MeAllConcernFragment_.super.getNewData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, MeAllConcernFragment>
    {


        @Override
        public MeAllConcernFragment build() {
            // args comes from FragmentBuilder; build returns this subclass so the view binding and
            // thread routing are in place.
            MeAllConcernFragment_ fragment_ = new MeAllConcernFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
