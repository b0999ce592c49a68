/*
 * Subclass that wires ConcernFragment into the AndroidAnnotations runtime. It inflates the layout,
 * binds the annotated views and click handlers once the view exists, and then calls initAll.
 * Methods marked @UiThread are overridden to post the parent body through UiThreadExecutor, and
 * those marked @Background to run it through BackgroundExecutor, so callers return at once. View
 * fields are cleared in onDestroyView, which the parent's null checks rely on. builder() returns a
 * FragmentBuilder_ whose build creates this subclass with the given arguments.
 */
package com.solrotra.zcam.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liaoinstan.springview.widget.SpringView;
import com.solrotra.zcam.R;
import com.solrotra.zcam.dto.MediaInfo;
import com.solrotra.zcam.utils.APPPararms_;

import java.lang.ref.WeakReference;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConcernFragment_
    extends ConcernFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only while init_ runs, so the registration lands on
        // it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView and after onDestroyView, since contentView_ is unset then.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated here only when the parent returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.tab_concern_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Nulling the views lets UI-thread tasks that arrive later see the view as gone and return
        // early.
        springView = null;
        recyclerView = null;
        networkErrorView = null;
        networkWaitView = null;
        unlogin = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // mAPPPararms is obtained from the activity here, before the parent's onCreate runs.
        mAPPPararms = APPPararms_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying here runs onViewChanged, so view binding and initAll happen right after the
        // view is created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null if the id is absent; click listeners are attached only to views
        // that were found.
        springView = ((SpringView) hasViews.findViewById(R.id.springView));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        networkErrorView = ((RelativeLayout) hasViews.findViewById(R.id.networkErrorView));
        networkWaitView = ((RelativeLayout) hasViews.findViewById(R.id.networkWaitView));
        unlogin = ((TextView) hasViews.findViewById(R.id.unlogin));
        View view_reload = hasViews.findViewById(R.id.reload);
        if (view_reload!= null) {
            view_reload.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConcernFragment_.this.reload();
                }
            }
            );
        }
        if (unlogin!= null) {
            unlogin.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConcernFragment_.this.LoginClick();
                }
            }
            );
        }
        // initAll runs last because it uses the views bound above.
        initAll();
    }

    @Override
    void showNormal() {
        // Posts the parent body to the main thread with no delay, so background callers such as
        // updateLayout can use it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ConcernFragment_.super.showNormal();
            }
        }, 0L);
    }

    @Override
    void showNetWorkError() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ConcernFragment_.super.showNetWorkError();
            }
        }, 0L);
    }

    @Override
    void showNetWorkWait() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ConcernFragment_.super.showNetWorkWait();
            }
        }, 0L);
    }

    @Override
    void toastNetworkError() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ConcernFragment_.super.toastNetworkError();
            }
        }, 0L);
    }

    @Override
    void updateAdapter(final WeakReference<List<MediaInfo>> mediaInfoList) {
        // The WeakReference itself is captured, so until this task runs the list may be held only
        // by the parent's loaded field.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ConcernFragment_.super.updateAdapter(mediaInfoList);
            }
        }, 0L);
    }

    @Override
    void showUnlogin() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ConcernFragment_.super.showUnlogin();
            }
        }, 0L);
    }

    @Override
    void showShareDialog(final String path) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ConcernFragment_.super.showShareDialog(path);
            }
        }, 0L);
    }

    @Override
    void updateLayout() {
        // Any throwable from the parent body is passed to the default uncaught-exception handler
        // instead of being dropped on the executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ConcernFragment_.super.updateLayout();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getMoreData() {
        // Same dispatch as updateLayout; the parent body runs only if dataSource is already set.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ConcernFragment_.super.getMoreData();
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
                    ConcernFragment_.super.getNewData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void share(final String mediaid) {
        // mediaid is captured as final so the queued task can pass it to the parent.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ConcernFragment_.super.share(mediaid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void like(final String shareid) {
        // Like unLike below, this only queues the network call; the click returns immediately.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ConcernFragment_.super.like(shareid);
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
                    ConcernFragment_.super.unLike(shareid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * build always creates this subclass, so the threading overrides apply, and it copies the
     * builder's argument bundle onto the new fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ConcernFragment_.FragmentBuilder_, ConcernFragment>
    {


        @Override
        public ConcernFragment build() {
            ConcernFragment_ fragment_ = new ConcernFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
