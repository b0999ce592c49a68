/*
 * Shows one shared picture with its owner, time, description, like count and comment list, taken
 * from an item handed over through mAPPPararms under "DetailItem". initAll runs once the views are
 * bound and, when an item is present, builds the adapter and layout manager and calls getData.
 * getData runs in the background: it posts initView, checks the cloud service, fetches the
 * comments, then posts updateAdapter and one of the wait, normal or error states. Like, comment,
 * save, delete and repost actions go out through the cloud service, another screen, a bottom sheet
 * or a share dialog. Returning from the comment screen reloads the list when "commentSus" holds 1.
 */
package com.solrotra.zcam.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.container.DefaultHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.solrotra.zcam.R;
import com.solrotra.zcam.dto.CommentDTO;
import com.solrotra.zcam.service.AICloudService;
import com.solrotra.zcam.utils.APPPararms;
import com.solrotra.zcam.utils.ShareProperty;
import com.solrotra.zcam.utils.Utils;
import com.solrotra.zcam.widget.AddFriendView;
import com.solrotra.zcam.widget.CommentAdapter;
import com.solrotra.zcam.widget.CustomItem;
import com.solrotra.zcam.widget.ListBottomBar;
import com.solrotra.zcam.widget.UserRoundedImageView;
import com.solrotra.zcam.widget.WrapContentLinearLayoutManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@Fullscreen
@WindowFeature({Window.FEATURE_NO_TITLE})
@EActivity(R.layout.activity_detail)
public class DetailActivity extends FragmentActivity implements SpringView.OnFreshListener {

    public static final String TAG = "DetailActivity";

    // Store shared between screens; this screen reads its item with getdelete and hands the item
    // on with put.
    @Bean
    APPPararms mAPPPararms;

    @ViewById
    LinearLayout bottombar_comment;
    @ViewById
    UserRoundedImageView item_profle;

    @ViewById
    TextView item_username;
    @ViewById
    TextView item_time;
    @ViewById
    RecyclerView recyclerView;
    @ViewById
    SpringView springView;

    @ViewById
    RelativeLayout networkErrorView;
    @ViewById
    RelativeLayout networkWaitView;

    @ViewById
    TextView comment_num;
    @ViewById
    ImageView likeicon;
    @ViewById
    TextView like_num;
    @ViewById
    LinearLayout bottombar_attitude;

    @ViewById
    AddFriendView addfriend_layout;

    @ViewById
    TextView item_description;

    // Built in initAll and attached to recyclerView by initView on every getData call.
    private WrapContentLinearLayoutManager mLinearLayoutManager;
    private CommentAdapter mAdapter;
    // Backing list the adapter was built on; updateAdapter refills it in place, so reassigning the
    // field would leave the adapter showing the old list.
    private List<CommentDTO> items = new ArrayList<>();
    // Holds the last fetched list: the weak reference alone lets it be collected before updateAdapter runs.
    private List<CommentDTO> loaded;

    // Item on show; the like click changes its like flag and count in place. When it is null,
    // initAll does no setup at all.
    CustomItem mCustomItem;

    @AfterViews
    public void initAll() {
        mCustomItem = (CustomItem) mAPPPararms.getdelete("DetailItem");

        if (mCustomItem != null) {
            item_profle.setUserInfo(mCustomItem.getUserinfo());

            addfriend_layout.setUserInfo(mCustomItem.getUserinfo());

            item_username.setText(mCustomItem.getUserinfo().getNickname());
            item_time.setText(mCustomItem.getTime());

            String strdesc = mCustomItem.getDescription();
            // The description view is shown only for a non-null, non-empty text and hidden
            // otherwise.
            if (strdesc != null && !strdesc.equals("")) {
                item_description.setVisibility(View.VISIBLE);
                item_description.setText(strdesc);
            } else {
                item_description.setVisibility(View.GONE);
            }

            item_description.setText(mCustomItem.getDescription());

            // Only the liked state sets an icon here; an unliked item keeps whatever icon the
            // layout gives.
            if (mCustomItem.getIslike()) {
                likeicon.setImageResource(R.drawable.page_icon_like);
            }
            like_num.setText(String.valueOf(mCustomItem.getLikecount()));

            // The adapter gets the shared items list plus the media id of the picture.
            mAdapter = new CommentAdapter(items, mCustomItem.getMediaid());
            mLinearLayoutManager = new WrapContentLinearLayoutManager(this);

            getData();
        }
    }

    // Runs on the main thread when getData posts it, so each refresh sets the header, footer,
    // listener and adapter again. Header and footer stay invisible, so a pull shows no indicator.
    @UiThread
    public void initView() {
        if (springView != null) {
            springView.setHeader(new DefaultHeader(this));
            springView.setFooter(new DefaultFooter(this));
            springView.setListener(this);
            springView.getHeaderView().setVisibility(View.INVISIBLE);
            springView.getFooterView().setVisibility(View.INVISIBLE);
        }
        if (recyclerView != null) {
            recyclerView.setLayoutManager(mLinearLayoutManager);
            recyclerView.setAdapter(mAdapter);
        }
    }

    // Flips the like state locally at once and fires the request without waiting for it. Example:
    // liked with count "5" sends unLike, shows the unlike icon and stores "4". The count must
    // parse as an int for Integer.valueOf.
    @Click(R.id.bottombar_attitude)
    void bottombarAttitudeClick() {
        if (mCustomItem.getIslike()) {
            unLike(mCustomItem.getShareid());
            likeicon.setImageResource(R.drawable.page_icon_unlike);
            mCustomItem.setLikecount(String.valueOf(Integer.valueOf(mCustomItem.getLikecount()) - 1));
            mCustomItem.setIslike(false);
        } else {
            like(mCustomItem.getShareid());
            likeicon.setImageResource(R.drawable.page_icon_like);
            mCustomItem.setLikecount(String.valueOf(Integer.valueOf(mCustomItem.getLikecount()) + 1));
            mCustomItem.setIslike(true);
        }
        like_num.setText(String.valueOf(mCustomItem.getLikecount()));
    }

    // Runs off the main thread and sends the current user id and the share id to the cloud
    // service; the result is not read.
    @Background
    void like(String shareid) {
        Log.d("MyCameraApp", "like shareid:" + shareid);
        AICloudService.getInstance().like(ShareProperty.getUserid(), shareid);
    }

    @Background
    void unLike(String shareid) {
        Log.d("MyCameraApp", "unlike shareid:" + shareid);
        AICloudService.getInstance().unLike(ShareProperty.getUserid(), shareid);
    }


    @Click(R.id.bottombar_comment)
    void bottombarCommentClick() {
        // Only a logged-in user gets through. The item is passed as "commentitem", and request
        // code 1001 is the one onActivityResult checks.
        if (Utils.checkLogin(this)) {
            mAPPPararms.put("commentitem", mCustomItem);
            Intent intent = new Intent(this, IdeaActivity_.class);
            startActivityForResult(intent, 1001);
        }
    }

    // Target.SIZE_ORIGINAL for both sides is Glide's original-size marker. get() blocks until the
    // download finishes, so this must stay off the UI thread.
    @Background
    void downloadPicture(String mediaPath) {
        File oldfile = null;
        try {
            // If the download throws, oldfile stays null, and savepicture then shows the failure
            // dialog instead of copying.
            oldfile = Glide.with(this).load(mediaPath).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
        } catch (InterruptedException | ExecutionException e) {
            Log.d(TAG, e.toString());
        }
        savepicture(oldfile);
    }

    // Copies the downloaded file to a new media path, reads its rotation and broadcasts the new
    // file with that rotation. A failed download saves nothing and says so.
    @UiThread
    void savepicture(File oldfile) {
        if (oldfile == null) {
            Utils.showFailDialog(this, "图片下载失败");
            return;
        }
        String path = Utils.getOutputMediaFilePath(false);
        File newfile = new File(path);

        Utils.fileChannelCopy(oldfile, newfile);

        // The rotation is read from the copy at the new path, so the broadcast carries the same
        // orientation the file holds.
        int orientation = Utils.readPictureDegree(path);
        Utils.broadcastFile(this, newfile, orientation, false);

        Utils.showSccessDialog(this, "已保存");
    }

    @Click(R.id.toolbar_more)
    void toolbarMoreClick() {

        // The owner, meaning logged in with a user id equal to the item's owner id, gets bhide
        // false and so sees delete. Everyone else gets true, which hides it.
        if (ShareProperty.bLogin && ShareProperty.getUserid().equals(mCustomItem.getUserinfo().getUserid())) {
            showDetailDialog(this, mCustomItem.getMediaid(), mCustomItem.getShareid(), null, false);
        } else {
            showDetailDialog(this, mCustomItem.getMediaid(), mCustomItem.getShareid(), null, true);
        }

    }

    // Builds the detail bottom sheet. Save turns the media id into an image path and downloads it
    // in the background. Delete, after a login check, calls unShare with the share id on an
    // AsyncTask and then finishes this activity.
    private void showDetailDialog(final FragmentActivity fa, final String mediaid, final String shareid, final String strMsg, final boolean bhide) {
        ListBottomBar.create(fa.getSupportFragmentManager()).sethideDelete(bhide).setTopMenuMsg(strMsg).setType(ListBottomBar.DETAIL).setSaveListener(v -> {
            String imagePath = Utils.getImagePath(mediaid);

            downloadPicture(imagePath);
        }).setDeleteListener(v -> {
            if (Utils.checkLogin(fa)) {
                new AsyncTask<String, Integer, Long>() {
                    @Override
                    protected Long doInBackground(final String... params) {
                        AICloudService.getInstance().unShare(params[0]);
                        DetailActivity.this.finish();
                        return null;
                    }
                }.execute(shareid);
            }
        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1001 comes from the comment button; 1007 is accepted as well. The list
        // reloads only when "commentSus" holds the Integer 1; null or any other value leaves it as
        // it is.
        if (requestCode == 1001 || requestCode == 1007) {
            Integer bSus = (Integer) mAPPPararms.getdelete("commentSus");
            if (bSus != null && bSus == 1) {
                getData();
            }
        }
    }

    @Background
    void getData() {
        initView();
        boolean isAvailable = AICloudService.getInstance().available();
        if (isAvailable) {
            showNetWorkWait();
            // Comments are requested for this share id on behalf of the current user id.
            WeakReference<List<CommentDTO>> commentDTOList = new WeakReference<List<CommentDTO>>(loaded = AICloudService.getInstance().getComment(mCustomItem.getShareid(), ShareProperty.getUserid()));
            updateAdapter(commentDTOList);
            showNormal();
        } else {
            showNetWorkError();
        }
    }

    @UiThread
    void updateAdapter(WeakReference<List<CommentDTO>> commentDTOList) {
        if (commentDTOList == null) {
            Log.e("Error", "CommentDTOList null");
        } else if (commentDTOList.get() == null) {
            Log.e("Error", "CommentDTOList.get() null");
        } else {
            items.clear();
            for (int i = 0; i < commentDTOList.get().size(); i++) {
                items.add(commentDTOList.get().get(i));
            }
            comment_num.setText(String.valueOf(commentDTOList.get().size()));
            mAdapter.notifyDataSetChanged();
        }
    }

    // Pulling down and pulling up both reload the whole list from the start; there is no paging.
    @Override
    public void onRefresh() {
        getData();
    }

    @Override
    public void onLoadmore() {
        getData();
    }

    // Each of the three show methods leaves exactly one of springView, networkErrorView and
    // networkWaitView visible. The null checks cover views the layout lacks.
    @UiThread
    void showNormal() {
        if (springView != null) springView.setVisibility(View.VISIBLE);
        if (networkErrorView != null) networkErrorView.setVisibility(View.INVISIBLE);
        if (networkWaitView != null) networkWaitView.setVisibility(View.INVISIBLE);

        if (springView != null) {
            // Re-hides the pull indicators so they do not stay showing after a refresh.
            springView.getHeaderView().setVisibility(View.INVISIBLE);
            springView.getFooterView().setVisibility(View.INVISIBLE);
        }
    }

    @UiThread
    void showNetWorkError() {
        if (springView != null) springView.setVisibility(View.INVISIBLE);
        if (networkErrorView != null) networkErrorView.setVisibility(View.VISIBLE);
        if (networkWaitView != null) networkWaitView.setVisibility(View.INVISIBLE);
    }

    @UiThread
    void showNetWorkWait() {
        if (springView != null) springView.setVisibility(View.INVISIBLE);
        if (networkErrorView != null) networkErrorView.setVisibility(View.INVISIBLE);
        if (networkWaitView != null) networkWaitView.setVisibility(View.VISIBLE);
    }

    @Click(R.id.back)
    void clickBack() {
        onBackPressed();
    }

    @Click(R.id.bottombar_repost)
    void clickRepost() {
        share(mCustomItem.getMediaid());
    }

    // Downloads the original-size image on a background thread, as downloadPicture does. The share
    // dialog opens only for a file that exists; a failed download is just logged and nothing is
    // shown.
    @Background
    void share(String mediaid) {
        String imagePath = Utils.getImagePath(mediaid);
        File file = null;
        try {
            file = Glide.with(this).load(imagePath).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
        } catch (InterruptedException | ExecutionException e) {
            Log.d(TAG, e.toString());
        }
        if (file != null && file.exists()) {
            String path = file.getAbsolutePath();
            showShareDialog(path);
        }
    }

    @UiThread
    void showShareDialog(String path) {
        Utils.showShareDialog(this, path, "", false, false);
    }
}
