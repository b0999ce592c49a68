/*
 * Subclass of DetailActivity that carries out what its annotations ask for. onCreate installs its
 * notifier, fetches the shared mAPPPararms instance and sets fullscreen and no-title before
 * super.onCreate, then sets the layout. Each setContentView override triggers onViewChanged, which
 * binds the view fields, attaches click listeners and finally calls initAll. Methods marked for
 * the main thread are handed to UiThreadExecutor and background ones to BackgroundExecutor, each
 * running the parent's body there. IntentBuilder_ builds intents for this class and starts it from
 * a context, a framework fragment or a support fragment.
 */
package com.solrotra.zcam.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liaoinstan.springview.widget.SpringView;
import com.solrotra.zcam.R;
import com.solrotra.zcam.dto.CommentDTO;
import com.solrotra.zcam.utils.APPPararms_;
import com.solrotra.zcam.widget.AddFriendView;
import com.solrotra.zcam.widget.UserRoundedImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DetailActivity_
        extends DetailActivity
        implements HasViews, OnViewChangedListener {

    /**
     * This activity's own notifier; it receives the listener registered in init_ and fires on
     * every setContentView call.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so the registration in init_ goes to it; the previous
        // notifier is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Window flags and the no-title feature are set here, before super.onCreate and before any
        // content is set, because Android rejects requestWindowFeature once content exists.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, so fields are bound and initAll runs during
        // onCreate.
        setContentView(R.layout.activity_detail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mAPPPararms = APPPararms_.getInstance_(this);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Every setContentView variant notifies only after super has set the content, so the lookups
     * in onViewChanged can find the new views.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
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
     * Each factory returns a builder aimed at DetailActivity_, started from a context, a framework
     * fragment or a support fragment.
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
        bottombar_comment = ((LinearLayout) hasViews.findViewById(R.id.bottombar_comment));
        item_profle = ((UserRoundedImageView) hasViews.findViewById(R.id.item_profle));
        item_username = ((TextView) hasViews.findViewById(R.id.item_username));
        item_time = ((TextView) hasViews.findViewById(R.id.item_time));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        springView = ((SpringView) hasViews.findViewById(R.id.springView));
        networkErrorView = ((RelativeLayout) hasViews.findViewById(R.id.networkErrorView));
        networkWaitView = ((RelativeLayout) hasViews.findViewById(R.id.networkWaitView));
        comment_num = ((TextView) hasViews.findViewById(R.id.comment_num));
        likeicon = ((ImageView) hasViews.findViewById(R.id.likeicon));
        like_num = ((TextView) hasViews.findViewById(R.id.like_num));
        bottombar_attitude = ((LinearLayout) hasViews.findViewById(R.id.bottombar_attitude));
        addfriend_layout = ((AddFriendView) hasViews.findViewById(R.id.addfriend_layout));
        item_description = ((TextView) hasViews.findViewById(R.id.item_description));
        // These three views are looked up only to hang click handlers on; they are not kept in
        // fields.
        View view_toolbar_more = hasViews.findViewById(R.id.toolbar_more);
        View view_back = hasViews.findViewById(R.id.back);
        View view_bottombar_repost = hasViews.findViewById(R.id.bottombar_repost);
        if (bottombar_attitude != null) {
            bottombar_attitude.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailActivity_.this.bottombarAttitudeClick();
                }
            });
        }
        if (bottombar_comment != null) {
            bottombar_comment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailActivity_.this.bottombarCommentClick();
                }
            });
        }
        if (view_toolbar_more != null) {
            view_toolbar_more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailActivity_.this.toolbarMoreClick();
                }
            });
        }
        if (view_back != null) {
            view_back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailActivity_.this.clickBack();
                }
            });
        }
        if (view_bottombar_repost != null) {
            view_bottombar_repost.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailActivity_.this.clickRepost();
                }
            });
        }
        // Called last, so every field initAll reads is already bound.
        initAll();
    }

    @Override
    public void initView() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DetailActivity_.super.initView();
            }
        }, 0L);
    }

    @Override
    void savepicture(final File oldfile) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DetailActivity_.super.savepicture(oldfile);
            }
        }, 0L);
    }

    @Override
    void updateAdapter(final WeakReference<List<CommentDTO>> commentDTOList) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DetailActivity_.super.updateAdapter(commentDTOList);
            }
        }, 0L);
    }

    @Override
    void showNormal() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DetailActivity_.super.showNormal();
            }
        }, 0L);
    }

    @Override
    void showNetWorkError() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DetailActivity_.super.showNetWorkError();
            }
        }, 0L);
    }

    @Override
    void showNetWorkWait() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DetailActivity_.super.showNetWorkWait();
            }
        }, 0L);
    }

    @Override
    void showShareDialog(final String path) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DetailActivity_.super.showShareDialog(path);
            }
        }, 0L);
    }

    @Override
    void like(final String shareid) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DetailActivity_.super.like(shareid);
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
                    DetailActivity_.super.unLike(shareid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void downloadPicture(final String mediaPath) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DetailActivity_.super.downloadPicture(mediaPath);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DetailActivity_.super.getData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void share(final String mediaid) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DetailActivity_.super.share(mediaid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Intent builder for this activity. It remembers which kind of fragment it was made from, so a
     * result can go back to that fragment.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DetailActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), DetailActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), DetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned for follow-up calls on the same context after the start.
            return new PostActivityStarter(context);
        }
    }
}
