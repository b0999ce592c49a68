/*
 * Subclass of DiscoveryFragment that supplies its view, view bindings and threading. It inflates
 * tab_discovery_fragment when the parent returns no view, binds the view fields and the reload
 * click once the view exists, and then calls initAll. Each UI-thread method runs the parent body
 * through UiThreadExecutor, and each background method runs it through BackgroundExecutor, so
 * calls inside DiscoveryFragment get the right thread simply by calling the method. onDestroyView
 * clears the view fields, which is why the parent's UI code checks them for null. builder()
 * returns instances of this subclass, because a plain DiscoveryFragment has none of this wiring.
 */
package com.solrotra.zcam.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.felipecsl.asymmetricgridview.AsymmetricRecyclerView;
import com.liaoinstan.springview.widget.SpringView;
import com.youth.banner.Banner;
import com.solrotra.zcam.R;
import com.solrotra.zcam.dto.MediaInfo;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DiscoveryFragment_ extends DiscoveryFragment
                                       implements HasViews, 
                                                  OnViewChangedListener
{
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is installed while init_ and super.onCreate run, so
        // registration in init_ attaches to it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    
    @Override
    public View findViewById(int id) {
        // Looks only inside this fragment's inflated view and returns null before onCreateView or
        // after onDestroyView.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated here only if the parent created no view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.tab_discovery_fragment, container, false);
        }
        return contentView_;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the fields lets background results that arrive later find null views and skip
        // them instead of touching a detached layout.
        contentView_ = null;
        banner = null;
        recyclerView = null;
        networkErrorView = null;
        networkWaitView = null;
        contentView = null;
        springView = null;
    }
    
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged once the hierarchy exists, so the fields are bound before initAll
        // uses them.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        banner = ((Banner) hasViews.findViewById(R.id.banner));
        recyclerView = ((AsymmetricRecyclerView) hasViews.findViewById(R.id.recyclerView));
        networkErrorView = ((RelativeLayout) hasViews.findViewById(R.id.networkErrorView));
        networkWaitView = ((RelativeLayout) hasViews.findViewById(R.id.networkWaitView));
        contentView = ((RelativeLayout) hasViews.findViewById(R.id.contentView));
        springView = ((SpringView) hasViews.findViewById(R.id.springView));
        // The reload control is optional; its click handler is set only when the layout contains
        // it.
        View view_reload = hasViews.findViewById(R.id.reload);
        if (view_reload!= null) {
            view_reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DiscoveryFragment_.this.reload();
                }
            }
            );
        }
        // Runs last because it uses recyclerView, springView and the panels, which must already be
        // assigned.
        initAll();
    }

    @Override
    void showNormal() {
        // Posts the parent body to the main thread with zero delay, so it can be called from
        // background tasks.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DiscoveryFragment_.super.showNormal();
            }
        }
        , 0);
    }

    @Override
    void showNetWorkError() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DiscoveryFragment_.super.showNetWorkError();
            }
        }
        , 0);
    }

    @Override
    void showNetWorkWait() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DiscoveryFragment_.super.showNetWorkWait();
            }
        }
        , 0);
    }

    @Override
    void updateAdapter(final List<MediaInfo> mediaInfoList) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DiscoveryFragment_.super.updateAdapter(mediaInfoList);
            }
        }
        , 0);
    }

    @Override
    void toastNetworkError() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DiscoveryFragment_.super.toastNetworkError();
            }
        }
        , 0);
    }

    @Override
    void initBannerView() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DiscoveryFragment_.super.initBannerView();
            }
        }
        , 0);
    }

    @Override
    void getMoreData() {
        // The parent body runs off the main thread; any throwable is passed to the default
        // uncaught-exception handler so it is not lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DiscoveryFragment_.super.getMoreData();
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
                    DiscoveryFragment_.super.getNewData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void updateBanner() {
        // Runs updateBanner's service or cache lookup off the main thread; its initBannerView call
        // is then posted back to the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DiscoveryFragment_.super.updateBanner();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void updateLayout() {
        // Same dispatch as the other background methods; the show and updateAdapter calls inside
        // updateLayout post back to the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DiscoveryFragment_.super.updateLayout();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, DiscoveryFragment>
    {
        
        @Override
        public DiscoveryFragment build() {
            DiscoveryFragment_ fragment_ = new DiscoveryFragment_();
            // The arguments collected by FragmentBuilder are attached before the fragment is
            // returned.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
