/*
 * Adds view binding, click wiring and thread dispatch to ShareToWallActivity. init_ registers this
 * activity on its private notifier, obtains mAPPPararms and mGPSService, and makes the window
 * full-screen with no title. After super.onCreate, the layout is inflated and onViewChanged binds
 * the compose views, attaches cancel, send and the two chat-share handlers, and calls initAll.
 * sendDescriptionAndPhoto and DownloadImg run on a background executor, while aftersendcomment
 * runs on the main thread.
 */
package com.solrotra.zcam.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.solrotra.zcam.R;
import com.solrotra.zcam.service.GPSService_;
import com.solrotra.zcam.utils.APPPararms_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShareToWallActivity_
    extends ShareToWallActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is current only for init_ and super.onCreate. Listener registration
        // happens in that window, and the previous notifier is restored immediately afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_sharephoto_wall);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Both helpers come from getInstance_ with this activity as context. They are set before
        // super.onCreate, so they are ready by the time onCreate continues.
        mAPPPararms = APPPararms_.getInstance_(this);
        mGPSService = GPSService_.getInstance_(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // This request must come before any content is set, so it stays in init_ rather than after
        // inflation.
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
        // The casts define the type each id must have. idea_cancal and idea_send are kept as
        // fields and also receive the cancel and send handlers below.
        idea_cancal = ((TextView) hasViews.findViewById(R.id.idea_cancal));
        idea_content = ((EditText) hasViews.findViewById(R.id.idea_content));
        idea_send = ((RelativeLayout) hasViews.findViewById(R.id.idea_send));
        photo = ((RoundedImageView) hasViews.findViewById(R.id.photo));
        idea_username = ((TextView) hasViews.findViewById(R.id.idea_username));
        location_name = ((TextView) hasViews.findViewById(R.id.location_name));
        View view_mTV_wxchat = hasViews.findViewById(R.id.mTV_wxchat);
        View view_mTV_wxcircle = hasViews.findViewById(R.id.mTV_wxcircle);
        // Handlers are attached only to views that were found, so an id missing from the layout
        // silently disables that action.
        if (idea_cancal!= null) {
            idea_cancal.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ShareToWallActivity_.this.actcancel();
                }

            });
        }
        if (idea_send!= null) {
            idea_send.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ShareToWallActivity_.this.onIdeaSendClick();
                }

            });
        }
        if (view_mTV_wxchat!= null) {
            view_mTV_wxchat.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ShareToWallActivity_.this.OnWXChatClick();
                }

            });
        }
        if (view_mTV_wxcircle!= null) {
            view_mTV_wxcircle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ShareToWallActivity_.this.OnWXCircleClick();
                }

            });
        }
        // initAll runs after all six fields are assigned, and it runs again if the content is
        // replaced.
        initAll();
    }

    @Override
    void aftersendcomment() {
        // The superclass body runs on the main thread, so background work such as
        // sendDescriptionAndPhoto can trigger it when it finishes.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ShareToWallActivity_.super.aftersendcomment();
            }

        }, 0L);
    }

    @Override
    void sendDescriptionAndPhoto(final String openid, final String desc) {
        // openid and desc are captured as final and sent from a background executor thread. The
        // call returns without waiting, and any Throwable is forwarded to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ShareToWallActivity_.super.sendDescriptionAndPhoto(openid, desc);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void DownloadImg(final String mediaid) {
        // The media id is captured and the download runs off the main thread with the same error
        // forwarding.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ShareToWallActivity_.super.DownloadImg(mediaid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
