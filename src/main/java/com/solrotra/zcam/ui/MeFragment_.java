/*
 * Subclass of MeFragment that wires up what its annotations ask for. It inflates tab_me_fragment,
 * looks up the view fields and click targets once the view exists, and then calls initAll. The
 * UI-thread methods are overridden to queue the parent body on UiThreadExecutor, and updateLayout
 * runs the parent body on BackgroundExecutor, so callers on any thread end up on the right one.
 * onDestroyView clears every view field, which is why the parent's UI methods check for null.
 * builder() makes instances that carry the builder's arguments.
 */
package com.solrotra.zcam.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.felipecsl.asymmetricgridview.AsymmetricRecyclerView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.solrotra.zcam.R;
import com.solrotra.zcam.dto.MediaInfo;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MeFragment_
        extends MeFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier while init_ runs, so the registration lands on it. The
        // previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, while contentView_ is unset.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The support Fragment's default onCreateView returns null, so the layout is normally
        // inflated here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.tab_me_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the fields drops references to the destroyed view. Later queued UI tasks then
        // see null and skip their views.
        contentView_ = null;
        recyclerView = null;
        networkErrorView = null;
        networkWaitView = null;
        contentView = null;
        imgPortrait = null;
        photonum = null;
        fansnum = null;
        follownum = null;
        unlogin = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment, which binds fields and listeners for the new
        // view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the layout lacks that id, so listeners below are attached
        // only to views that were found.
        recyclerView = ((AsymmetricRecyclerView) hasViews.findViewById(R.id.recyclerView));
        networkErrorView = ((RelativeLayout) hasViews.findViewById(R.id.networkErrorView));
        networkWaitView = ((RelativeLayout) hasViews.findViewById(R.id.networkWaitView));
        contentView = ((RelativeLayout) hasViews.findViewById(R.id.contentView));
        imgPortrait = ((RoundedImageView) hasViews.findViewById(R.id.imgPortrait));
        photonum = ((TextView) hasViews.findViewById(R.id.photonum));
        fansnum = ((TextView) hasViews.findViewById(R.id.fansnum));
        follownum = ((TextView) hasViews.findViewById(R.id.follownum));
        unlogin = ((TextView) hasViews.findViewById(R.id.unlogin));
        View view_reload = hasViews.findViewById(R.id.reload);
        View view_linearConcern = hasViews.findViewById(R.id.linearConcern);
        View view_linearFans = hasViews.findViewById(R.id.linearFans);
        if (unlogin != null) {
            unlogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeFragment_.this.loginClick();
                }
            });
        }
        if (view_reload!= null) {
            view_reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeFragment_.this.reload();
                }
            });
        }
        if (view_linearConcern!= null) {
            view_linearConcern.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeFragment_.this.clicklinearconcern();
                }
            });
        }
        if (view_linearFans!= null) {
            view_linearFans.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeFragment_.this.clicklinearfans();
                }
            });
        }
        // Called last so initAll sees recyclerView and unlogin already bound. It runs again for
        // each new view, so each new RecyclerView gets its own decoration and adapter.
        initAll();
    }

    @Override
    void showNormal() {
        // Queues the parent body on the main thread with no delay. Calls queued from one
        // updateLayout run keep their order, e.g. wait view, profile, grid, then showNormal.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MeFragment_.super.showNormal();
            }
        }, 0L);
    }

    @Override
    void showUnlogin() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MeFragment_.super.showUnlogin();
            }
        }, 0L);
    }

    @Override
    void showNetWorkError() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MeFragment_.super.showNetWorkError();
            }
        }, 0L);
    }

    @Override
    void showNetWorkWait() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MeFragment_.super.showNetWorkWait();
            }
        }, 0L);
    }

    @Override
    void updateProfile(final String url) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MeFragment_.super.updateProfile(url);
            }
        }, 0L);
    }

    @Override
    void updateAdapter(final List<MediaInfo> mediaInfoList) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MeFragment_.super.updateAdapter(mediaInfoList);
            }
        }, 0L);
    }

    @Override
    public void updateLayout() {
        // Each call submits a new task that runs the parent body off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MeFragment_.super.updateLayout();
                } catch (Throwable e) {
                    // Any Throwable from the refresh goes to the default uncaught exception
                    // handler instead of being lost on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * build returns a MeFragment_ with the builder's arguments set, typed as MeFragment.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, MeFragment> {


        @Override
        public MeFragment build() {
            MeFragment_ fragment_ = new MeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
