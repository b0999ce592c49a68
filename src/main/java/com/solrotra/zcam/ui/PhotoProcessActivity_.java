/*
 * Builds a full-screen, title-less photo-processing screen on top of PhotoProcessActivity and
 * wires its layout views to that class's fields and click handlers. onCreate sets the window up,
 * runs the parent's onCreate, then inflates the layout; the inflation fires onViewChanged, which
 * binds views, attaches listeners and calls initAll. Several parent methods are overridden only to
 * move their bodies onto the main thread or a background executor before calling the parent
 * version. The nested IntentBuilder_ creates intents for this screen and starts it from a Context,
 * a framework Fragment or a support Fragment.
 */
package com.solrotra.zcam.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import it.sephiroth.android.library.widget.HListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhotoProcessActivity_
    extends PhotoProcessActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during init_ and fires them each time a content view is
     * set; it is per instance, so listeners from other screens never reach it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the static current one while init_ and the parent
        // onCreate run, so any listener they register lands here; the old notifier is put back
        // afterwards so other objects being set up keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must run before super.onCreate and before any content view, because the platform throws
        // if requestWindowFeature is called after content has been added.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflated only after the parent onCreate returns, so view fields are still null during
        // the parent's onCreate; this call then triggers onViewChanged, which binds them and calls
        // initAll.
        setContentView(com.solrotra.zcam.R.layout.activity_image_process);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView overload notifies after the layout is in place, so replacing the
        // layout rebinds every field and calls initAll again.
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

    /**
     * Entry points for starting this screen; pick the overload that matches the caller so
     * startForResult can send the result back to that caller.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts assume the layout's ids map to these widget types; a mismatch throws
        // ClassCastException here, and an id missing from the layout leaves its field null.
        image = ((ImageView) hasViews.findViewById(com.solrotra.zcam.R.id.image));
        refimages = ((HListView) hasViews.findViewById(com.solrotra.zcam.R.id.refimages));
        shareBar = ((LinearLayout) hasViews.findViewById(com.solrotra.zcam.R.id.shareBar));
        savelabel = ((TextView) hasViews.findViewById(com.solrotra.zcam.R.id.savelabel));
        save = ((ImageView) hasViews.findViewById(com.solrotra.zcam.R.id.save));
        photoview_top = ((FrameLayout) hasViews.findViewById(com.solrotra.zcam.R.id.photoview_top));
        image_erea = ((FrameLayout) hasViews.findViewById(com.solrotra.zcam.R.id.image_erea));
        mask = ((FrameLayout) hasViews.findViewById(com.solrotra.zcam.R.id.mask));
        progress = ((CircularProgressView) hasViews.findViewById(com.solrotra.zcam.R.id.progress));
        // These six views are only needed for their click handlers, so they stay local instead of
        // becoming fields.
        View view_qq = hasViews.findViewById(com.solrotra.zcam.R.id.qq);
        View view_qzone = hasViews.findViewById(com.solrotra.zcam.R.id.qzone);
        View view_wechat = hasViews.findViewById(com.solrotra.zcam.R.id.wechat);
        View view_wechatmoments = hasViews.findViewById(com.solrotra.zcam.R.id.wechatmoments);
        View view_back = hasViews.findViewById(com.solrotra.zcam.R.id.back);
        View view_backlabel = hasViews.findViewById(com.solrotra.zcam.R.id.backlabel);
        {
            // Each listener is attached only if its view was found, so a layout without a given
            // button skips it instead of crashing.
            if (view_qq!= null) {
                view_qq.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PhotoProcessActivity_.this.clickedShareQQ();
                    }
                });
            }
            if (view_qzone!= null) {
                view_qzone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PhotoProcessActivity_.this.clickedShareQZone();
                    }
                });
            }
            if (view_wechat!= null) {
                view_wechat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PhotoProcessActivity_.this.clickedShareWechat();
                    }
                });
            }
            if (view_wechatmoments!= null) {
                view_wechatmoments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PhotoProcessActivity_.this.clickedShareWechatMoments();
                    }
                });
            }
            // The back icon and its label share clickedBack, just as save and savelabel below
            // share clickedSave, so either part of each pair reacts to a tap.
            if (view_back!= null) {
                view_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PhotoProcessActivity_.this.clickedBack();
                    }
                });
            }
            if (view_backlabel!= null) {
                view_backlabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PhotoProcessActivity_.this.clickedBack();
                    }
                });
            }
            if (save!= null) {
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PhotoProcessActivity_.this.clickedSave();
                    }
                });
            }
            if (savelabel!= null) {
                savelabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PhotoProcessActivity_.this.clickedSave();
                    }
                });
            }
        }
        // Called last so that the parent's setup code sees every field already bound and every
        // listener attached.
        initAll();
    }

    @Override
    void initFilterToolBar() {
        // The parent body runs on the main thread through UiThreadExecutor, so it may touch views
        // even when invoked from a background task.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PhotoProcessActivity_.super.initFilterToolBar();
            }
        }, 0L);
    }

    @Override
    void updateImage(final String path) {
        // path is final so the Runnable can capture it and pass it to the parent method on the
        // main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PhotoProcessActivity_.super.updateImage(path);
            }
        }, 0L);
    }

    @Override
    void getTemplateListAsync() {
        // The parent body runs on BackgroundExecutor instead of the calling thread, keeping the
        // template fetch off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PhotoProcessActivity_.super.getTemplateListAsync();
                } catch (Throwable exception) {
                    // Any Throwable, Errors included, goes to the default uncaught-exception
                    // handler, so a failure in the task is reported like an uncaught crash rather
                    // than lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    void imageProcAsync(final String mode) {
        // Image processing for the given mode runs on the background executor; if it then updates
        // the UI, it has to go through main-thread methods such as updateImage.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PhotoProcessActivity_.super.imageProcAsync(mode);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    void uploadImageReport(final String tagid, final String uploadduration) {
        // Both arguments are captured as final and handed unchanged to the parent report method on
        // the background executor, with the same failure forwarding as above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PhotoProcessActivity_.super.uploadImageReport(tagid, uploadduration);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    void artworkReport(final String imageid, final String mode, final String mediaid, final String opduration) {
        // The four report arguments are captured and passed in the same order to the parent method
        // on the background executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PhotoProcessActivity_.super.artworkReport(imageid, mode, mediaid, opduration);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    /**
     * Holds at most one fragment, chosen by the constructor; that choice decides which branch of
     * startForResult receives the result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PhotoProcessActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment has to be attached, since its activity becomes the builder's context
            // and is used for the intent and for the returned PostActivityStarter.
            super(fragment.getActivity(), PhotoProcessActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PhotoProcessActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Checked in order: support fragment, framework fragment, Activity context, any other
            // context. A builder made from a framework Fragment on API 16 or newer takes the
            // second branch and passes lastOptions along; the support-fragment branch never passes
            // lastOptions.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    // Only an Activity can receive a result, so for any other context, such as an
                    // application context, requestCode is ignored and the screen is started with
                    // plain startActivity.
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // The overload that takes an options Bundle exists only from JELLY_BEAN,
                        // so older versions drop lastOptions.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // Wraps the builder's context so the caller can keep chaining calls after the launch.
            return new PostActivityStarter(context);
        }

    }

}
