/*
 * Subclass of ProfileActivity that sets up the window, binds the profile layout's views and routes
 * the superclass's work onto the right threads. onCreate applies full-screen and no-title before
 * the superclass runs, then sets the layout; setting the layout fires the notifier, which calls
 * onViewChanged. onViewChanged fills the view fields, attaches click handlers and finally calls
 * initAll, so initAll always sees bound views. Display methods are passed to the UI-thread
 * executor and data methods to the background executor. The nested builder creates intents that
 * open this screen from a context or a fragment.
 */
package com.solrotra.zcam.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.felipecsl.asymmetricgridview.AsymmetricRecyclerView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.solrotra.zcam.dto.MediaInfo;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileActivity_
        extends ProfileActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Each instance owns its own notifier; init_ registers this activity as its listener, and the
     * setContentView overrides fire it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps this instance's notifier in as the current one, so the register call in init_ and
        // any made inside super.onCreate attach here; the old notifier is put back afterwards so
        // later registrations go elsewhere.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate, so the override below fires onViewChanged and initAll only
        // once the superclass has finished its own setup.
        setContentView(com.solrotra.zcam.R.layout.activity_profile);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before any content view is set, because requestWindowFeature is only accepted
        // before the layout is installed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the layout is in place, so findViewById in onViewChanged can find
        // its views; each setContentView overload repeats this.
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

    public static ProfileActivity_.IntentBuilder_ intent(Context context) {
        return new ProfileActivity_.IntentBuilder_(context);
    }

    public static ProfileActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ProfileActivity_.IntentBuilder_(fragment);
    }

    public static ProfileActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ProfileActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id yields null, and listeners below are attached only to non-null views; a
        // view of another type would throw ClassCastException at the cast.
        title = (TextView) hasViews.findViewById(com.solrotra.zcam.R.id.title);
        imgPortrait = (ImageView) hasViews.findViewById(com.solrotra.zcam.R.id.imgPortrait);
        followme = (RelativeLayout) hasViews.findViewById(com.solrotra.zcam.R.id.followme);
        recyclerView = (AsymmetricRecyclerView) hasViews.findViewById(com.solrotra.zcam.R.id.recyclerView);
        networkErrorView = (RelativeLayout) hasViews.findViewById(com.solrotra.zcam.R.id.networkErrorView);
        networkWaitView = (RelativeLayout) hasViews.findViewById(com.solrotra.zcam.R.id.networkWaitView);
        contentView = (RelativeLayout) hasViews.findViewById(com.solrotra.zcam.R.id.contentView);
        item_profle = (RoundedImageView) hasViews.findViewById(com.solrotra.zcam.R.id.item_profle);
        photonum = (TextView) hasViews.findViewById(com.solrotra.zcam.R.id.photonum);
        fansnum = (TextView) hasViews.findViewById(com.solrotra.zcam.R.id.fansnum);
        follownum = (TextView) hasViews.findViewById(com.solrotra.zcam.R.id.follownum);
        followmetxt = (TextView) hasViews.findViewById(com.solrotra.zcam.R.id.followmetxt);
        View view_reload = hasViews.findViewById(com.solrotra.zcam.R.id.reload);
        View view_back = hasViews.findViewById(com.solrotra.zcam.R.id.back);
        if (view_reload != null) {
            view_reload.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProfileActivity_.this.reload();
                }

            });
        }
        if (followme != null) {
            followme.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProfileActivity_.this.clickfollowMe();
                }

            });
        }
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProfileActivity_.this.clickBack();
                }

            });
        }
        // Runs last, after every field is assigned and every listener is set, so initAll can use
        // them all.
        initAll();
    }

    void showNormal() {
        // Passes the superclass body to the UI-thread executor with zero delay, so background
        // methods such as getData can call it; the same pattern covers the display methods that
        // follow.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfileActivity_.super.showNormal();
            }

        }, 0L);
    }

    void showNetWorkError() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfileActivity_.super.showNetWorkError();
            }

        }, 0L);
    }

    void showNetWorkWait() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfileActivity_.super.showNetWorkWait();
            }

        }, 0L);
    }

    void updateProfile() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfileActivity_.super.updateProfile();
            }

        }, 0L);
    }

    /**
     * The list is final so the Runnable can capture it; the superclass receives the same reference
     * later on the UI thread.
     */
    void updateAdapter(final List<MediaInfo> mediaInfoList) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfileActivity_.super.updateAdapter(mediaInfoList);
            }

        }, 0L);
    }

    void setData() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfileActivity_.super.setData();
            }

        }, 0L);
    }

    void getData() {
        // Runs the superclass body on the background executor, so the caller returns at once;
        // follow and refreshdata below work the same way.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ProfileActivity_.super.getData();
                } catch (Throwable e) {
                    // Any Throwable goes to the thread's default uncaught handler rather than
                    // being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    void follow() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ProfileActivity_.super.follow();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    void refreshdata() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ProfileActivity_.super.refreshdata();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builds the intent for ProfileActivity_ and starts it from whichever kind of caller created
     * the builder.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ProfileActivity_.IntentBuilder_>
    {

        /**
         * At most one of these two fields is set, by the matching fragment constructor; both stay
         * null for the Context constructor.
         */
        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ProfileActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the context, so the fragment must be attached
            // when the builder is made.
            super(fragment.getActivity(), ProfileActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ProfileActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // This path passes no options bundle, unlike the other three.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returns a starter bound to the builder's context whichever branch launched the
            // intent.
            return new PostActivityStarter(context);
        }

    }

}
