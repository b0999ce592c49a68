/*
 * Subclass of IdeaActivity that does the wiring the parent relies on: window flags, the
 * mAPPPararms singleton, view fields, click listeners and thread hops. onCreate sets fullscreen
 * and no-title first, then inflates activity_idea; the content change fires onViewChanged, which
 * binds the five views, hooks idea_cancal to actcancel and idea_send to sendcommet, and calls
 * initAll last. sendcomment runs the parent's body on a background thread, and aftersendcomment
 * runs the parent's body on the main thread.
 */
package com.solrotra.zcam.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solrotra.zcam.R;
import com.solrotra.zcam.utils.APPPararms_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IdeaActivity_
    extends IdeaActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current, so that registerOnViewChangedListener in init_
        // attaches to it; the previous notifier returns after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_idea);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mAPPPararms = APPPararms_.getInstance_(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A window feature must be requested before any content is set, or Android throws, so
        // init_ runs ahead of super.onCreate and the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * All three setContentView variants notify after the content is in place, so onViewChanged
     * rebinds the fields whenever the content is replaced.
     */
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
        // A view of another type throws ClassCastException here; a missing id gives null, and the
        // null checks below then skip that listener.
        idea_username = ((TextView) hasViews.findViewById(R.id.idea_username));
        idea_content = ((EditText) hasViews.findViewById(R.id.idea_content));
        idea_send = ((TextView) hasViews.findViewById(R.id.idea_send));
        idea_cancal = ((TextView) hasViews.findViewById(R.id.idea_cancal));
        inputTypeTitle = ((TextView) hasViews.findViewById(R.id.inputTypeTitle));
        if (idea_cancal!= null) {
            idea_cancal.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    IdeaActivity_.this.actcancel();
                }

            });
        }
        if (idea_send!= null) {
            idea_send.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    IdeaActivity_.this.sendcommet();
                }

            });
        }
        // Runs after every field and listener is bound, so initAll can use the views.
        initAll();
    }

    @Override
    void aftersendcomment() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                IdeaActivity_.super.aftersendcomment();
            }

        }, 0L);
    }

    @Override
    void sendcomment(final String openid) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    IdeaActivity_.super.sendcomment(openid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
