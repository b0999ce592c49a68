/*
 * Adds view binding, click wiring and thread dispatch to MessageActivity using the
 * AndroidAnnotations helper API. onCreate installs this activity's notifier, runs init_ to
 * register as its listener and prepare the window, and then inflates the layout. Every
 * setContentView call fires onViewChanged, which looks up the views, attaches the back handler and
 * calls initAll. The overridden worker methods keep their superclass bodies but move them to
 * another thread: initView and updateAdapter run on the main thread, while getData,
 * cleanReadMessage and gotoDetailActivity run on a background executor.
 */
package com.solrotra.zcam.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solrotra.zcam.R;
import com.solrotra.zcam.utils.APPPararms_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MessageActivity_
    extends MessageActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * This notifier belongs to this activity. It is the current static notifier only while init_
     * and super.onCreate run, so listeners registered in that window attach here and are called
     * from the setContentView overrides.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept so it can be restored after super.onCreate. Without the
        // restore, later registrations anywhere in the process would attach to this activity's
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.message_activity);
    }

    private void init_(Bundle savedInstanceState) {
        // This registers on whichever notifier is current, which is why onCreate swaps notifiers
        // before calling init_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mAPPPararms = APPPararms_.getInstance_(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Android requires window features to be requested before content is added, so this call
        // must stay ahead of setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each inflation, including a later one that replaces the content, runs onViewChanged
        // again and so runs initAll again.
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
        // If the layout lacks an id, the field is left null. If the view has a different type, the
        // cast throws ClassCastException.
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        title = ((TextView) hasViews.findViewById(R.id.title));
        View view_back = hasViews.findViewById(R.id.back);
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MessageActivity_.this.clickBack();
                }

            });
        }
        initAll();
    }

    @Override
    public void initView() {
        // The superclass body runs on the main thread through UiThreadExecutor, so callers on a
        // background thread may invoke it directly.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MessageActivity_.super.initView();
            }

        }, 0L);
    }

    @Override
    void updateAdapter(final List<String> messagelist) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MessageActivity_.super.updateAdapter(messagelist);
            }

        }, 0L);
    }

    @Override
    void getData() {
        // The body runs on a BackgroundExecutor thread, and this call returns without waiting for
        // it. Any Throwable, errors included, is passed to the default uncaught-exception handler
        // instead of being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MessageActivity_.super.getData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void cleanReadMessage(final List<String> messages) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MessageActivity_.super.cleanReadMessage(messages);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void gotoDetailActivity(final int position) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MessageActivity_.super.gotoDetailActivity(position);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
