/*
 * Subclass of ProcessActivity that does its wiring. On creation it fetches the GPS service and app
 * parameter helpers, sets a fullscreen window with no title, then inflates activity_process.
 * Inflating fires onViewChanged, which looks up each view field by id, attaches click handlers to
 * the views it finds, and only then calls initAll, so initAll can rely on those fields. Overridden
 * parent methods are re-dispatched: display methods are posted to the main thread, while scaling,
 * processing, template loading and report uploads run on a background executor. IntentBuilder_
 * builds the Intent that opens this screen from a context or from either kind of fragment.
 */
package com.solrotra.zcam.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solrotra.zcam.R;
import com.solrotra.zcam.service.GPSService_;
import com.solrotra.zcam.utils.APPPararms_;

import it.sephiroth.android.library.widget.HListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProcessActivity_
    extends ProcessActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; a listener registered while it is the current notifier is
     * called each time the content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the static current one, so the registration in init_
        // lands here. The previous notifier is put back once the parent's onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the parent's onCreate, so the helper fields exist when the parent's code
        // runs and the window feature is requested before any content view is set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers notifyViewChanged, which calls onViewChanged and so binds
        // the views and runs initAll, after the parent's onCreate has finished.
        setContentView(R.layout.activity_process);
    }

    private void init_(Bundle savedInstanceState) {
        // Makes onViewChanged the callback for every setContentView overload below while this
        // instance's notifier is installed.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Both helpers come from their getInstance_ accessors with this activity as context, and
        // are assigned before the parent's onCreate runs.
        mGPSService = GPSService_.getInstance_(this);
        mAPPPararms = APPPararms_.getInstance_(this);
        // Mask and value are both FLAG_FULLSCREEN, so only that flag is turned on and the other
        // window flags are left as they are.
        getWindow().setFlags((WindowManager.LayoutParams.FLAG_FULLSCREEN), (WindowManager.LayoutParams.FLAG_FULLSCREEN));
        // Requesting no title is only accepted before the content view is set, and the order of
        // steps in onCreate ensures that.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the parent call, so lookups in onViewChanged see the new
        // views. Setting content again rebinds the fields and runs initAll again.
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

    /**
     * Static entry points return a builder for the Intent that opens this activity. The fragment
     * variants let startForResult deliver the result to that fragment.
     */
    public static ProcessActivity_.IntentBuilder_ intent(Context context) {
        return new ProcessActivity_.IntentBuilder_(context);
    }

    public static ProcessActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ProcessActivity_.IntentBuilder_(fragment);
    }

    public static ProcessActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ProcessActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup gives null when the current layout lacks that id. The casts assume the
        // layout's view types match these fields.
        baseView = ((ImageView) hasViews.findViewById(R.id.baseView));
        imageView = ((ImageView) hasViews.findViewById(R.id.imageView));
        videoView = ((com.solrotra.zcam.widget.VideoView) hasViews.findViewById(R.id.videoView));
        videoThumnailView = ((ImageView) hasViews.findViewById(R.id.videoThumnailView));
        playBtn = ((ImageView) hasViews.findViewById(R.id.playBtn));
        refimages = ((HListView) hasViews.findViewById(R.id.refimages));
        save = ((ImageView) hasViews.findViewById(R.id.save));
        share = ((ImageView) hasViews.findViewById(R.id.share));
        switchbtn = ((Button) hasViews.findViewById(R.id.switchbtn));
        footer = ((RelativeLayout) hasViews.findViewById(R.id.footer));
        // The back view is kept local because only its click handler is needed.
        View view_back = hasViews.findViewById(R.id.back);
        // Handlers are attached only to views that were found, so a layout without one of these
        // ids leaves that action unbound instead of throwing.
        if (share!= null) {
            share.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProcessActivity_.this.clickedShareWechat();
                }

            }
            );
        }
        if (switchbtn!= null) {
            switchbtn.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProcessActivity_.this.clickedSwitchbtn();
                }

            }
            );
        }
        if (view_back!= null) {
            view_back.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProcessActivity_.this.clickedBack();
                }

            }
            );
        }
        if (save!= null) {
            save.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProcessActivity_.this.clickedSave();
                }

            }
            );
        }
        // initAll runs last, so every view field above is already assigned when it starts.
        initAll();
    }

    @Override
    void ToOrgState() {
        // Runs the parent's body on the main thread with no delay. The caller does not wait for
        // it, so code after a call here must not assume the change has already happened.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProcessActivity_.super.ToOrgState();
            }

        }
        , 0);
    }

    @Override
    void ToFilterState() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProcessActivity_.super.ToFilterState();
            }

        }
        , 0);
    }

    @Override
    void showProgress(final String message) {
        // The message parameter is final so the posted Runnable can capture it; every wrapper that
        // takes arguments works the same way.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProcessActivity_.super.showProgress(message);
            }

        }
        , 0);
    }

    @Override
    void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProcessActivity_.super.hideProgress();
            }

        }
        , 0);
    }

    @Override
    void showCancelableProgress(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProcessActivity_.super.showCancelableProgress(message);
            }

        }
        , 0);
    }

    @Override
    void hideCancelableProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProcessActivity_.super.hideCancelableProgress();
            }

        }
        , 0);
    }

    @Override
    void showAlertDialog(final String strMsg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProcessActivity_.super.showAlertDialog(strMsg);
            }

        }
        , 0);
    }

    @Override
    void showPic(final String path) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProcessActivity_.super.showPic(path);
            }

        }
        , 0);
    }

    @Override
    void showVideo(final String path) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProcessActivity_.super.showVideo(path);
            }

        }
        , 0);
    }

    @Override
    void initFilterToolBar() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProcessActivity_.super.initFilterToolBar();
            }

        }
        , 0);
    }

    @Override
    void updateImage(final String path) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProcessActivity_.super.updateImage(path);
            }

        }
        , 0);
    }

    @Override
    void failStatus(final String info) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProcessActivity_.super.failStatus(info);
            }

        }
        , 0);
    }

    @Override
    void updateVideo(final String path) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProcessActivity_.super.updateVideo(path);
            }

        }
        , 0);
    }

    @Override
    void scaleImage(final String inputPath, final String outputPath) {
        // Queues the parent's scaling on the background executor with no delay and returns at
        // once. The parent's body then runs off the main thread, so any view updates it makes need
        // to go through the main-thread wrappers above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("",0,""){


            @Override
            public void execute() {
                try {
                    ProcessActivity_.super.scaleImage(inputPath, outputPath);
                } catch (Throwable e) {
                    // Any Throwable from the parent's body is passed, together with the worker
                    // thread, to the process-wide default uncaught exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void scaleVideo(final String inputPath, final String outputPath) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("",0,""){


            @Override
            public void execute() {
                try {
                    ProcessActivity_.super.scaleVideo(inputPath, outputPath);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getTemplateListAsync() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("",0,""){


            @Override
            public void execute() {
                try {
                    ProcessActivity_.super.getTemplateListAsync();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void imageProcAsync() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("",0,""){


            @Override
            public void execute() {
                try {
                    ProcessActivity_.super.imageProcAsync();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Both report arguments are captured as finals and passed unchanged to the parent on the
     * worker thread.
     */
    @Override
    void uploadImageReport(final String tagid, final String uploadduration) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("",0,""){


            @Override
            public void execute() {
                try {
                    ProcessActivity_.super.uploadImageReport(tagid, uploadduration);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void artworkReport(final String imageid, final String mode, final String mediaid, final String opduration) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("",0,""){


            @Override
            public void execute() {
                try {
                    ProcessActivity_.super.artworkReport(imageid, mode, mediaid, opduration);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void videoProcAsync() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("",0,""){


            @Override
            public void execute() {
                try {
                    ProcessActivity_.super.videoProcAsync();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void uploadVideoReport(final String tagid, final String uploadduration) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("",0,""){


            @Override
            public void execute() {
                try {
                    ProcessActivity_.super.uploadVideoReport(tagid, uploadduration);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void videoArtworkReport(final String imageid, final String mode, final String mediaid, final String opduration) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("",0,""){


            @Override
            public void execute() {
                try {
                    ProcessActivity_.super.videoArtworkReport(imageid, mode, mediaid, opduration);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the Intent that starts ProcessActivity_ and remembers which fragment, if any, should
     * receive the result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ProcessActivity_.IntentBuilder_>
    {

        /**
         * At most one of these two is set, depending on the constructor used; both stay null when
         * the builder is made from a plain Context.
         */
        private android.support.v4.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ProcessActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's host activity becomes the Intent's context, so the fragment has to be
            // attached when the builder is created.
            super(fragment.getActivity(), ProcessActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ProcessActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Checks the support fragment first, then the framework fragment, then whether the
            // context is an Activity; the first match launches with the request code.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so this
                        // branch starts the activity without one and the request code goes unused.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter wraps the same context that was used to launch.
            return new PostActivityStarter(context);
        }

    }

}
