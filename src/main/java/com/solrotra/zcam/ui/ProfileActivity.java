/*
 * Shows another user's profile. The user passed in the launching Intent supplies the title, avatar
 * and follow state, while the counts and the user's media grid come from the cloud service.
 * Loading starts in onStart on a background thread that waits for the isCreated flag, shows a
 * wait, error or content pane, and posts each screen change to the main thread. Following sends
 * the follow on a background thread, then fetches the three counts again; onResume fetches them
 * again too. The media fill a six-column asymmetric grid whose holders load images with Glide and
 * crop them to their frame's shape.
 */
package com.solrotra.zcam.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.felipecsl.asymmetricgridview.AGVRecyclerViewAdapter;
import com.felipecsl.asymmetricgridview.AsymmetricItem;
import com.felipecsl.asymmetricgridview.AsymmetricRecyclerView;
import com.felipecsl.asymmetricgridview.AsymmetricRecyclerViewAdapter;
import com.makeramen.roundedimageview.RoundedImageView;
import com.solrotra.zcam.R;
import com.solrotra.zcam.dto.MediaInfo;
import com.solrotra.zcam.dto.UserInfoDTO;
import com.solrotra.zcam.service.AICloudService;
import com.solrotra.zcam.utils.DataSource;
import com.solrotra.zcam.utils.ShareProperty;
import com.solrotra.zcam.utils.Utils;
import com.solrotra.zcam.widget.CustomItem;
import com.solrotra.zcam.widget.PhotoDetailOnClickListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.activity_profile)
@Fullscreen
@WindowFeature(Window.FEATURE_NO_TITLE)

public class ProfileActivity extends Activity {
    public static final String TAG = "ProfileActivity";
    /**
     * Written in onStart and onStop on the main thread and polled by getData on a worker thread;
     * volatile makes each write visible to that loop.
     */
    private volatile boolean isCreated=false;

    @ViewById
    RelativeLayout contentView, networkErrorView, networkWaitView;
    @ViewById
    RelativeLayout followme;
    @ViewById
    ImageView imgPortrait;
    @ViewById
    TextView fansnum,follownum,photonum;
    @ViewById
    TextView title, followmetxt;
    @ViewById
    RoundedImageView item_profle;


    @ViewById
    AsymmetricRecyclerView recyclerView;
    private RecyclerViewAdapter mAdapter = null;
    private List<CustomItem> items = new ArrayList<>();

    private int shareImageCount = 0;
    private int followersCount = 0;
    private int friendsCount = 0;
    private DataSource dataSource=null;
    private String userid;

    /**
     * Runs once the annotated views are bound. The launching Intent must carry a serializable
     * userinfo extra with a non-null relationship, or the getters or the unboxing here throw.
     */
    @AfterViews
    void initAll(){
        Intent intent=getIntent();
        UserInfoDTO userinfo=(UserInfoDTO)intent.getSerializableExtra("userinfo");
        String nickname=userinfo.getNickname();
        String headurl=userinfo.getHeadimgurl();
        userid=userinfo.getUserid();
        title.setText(nickname);
        Glide.with(this).load(headurl).into(imgPortrait);
        Integer follow=userinfo.getRelationship();
        // Any non-zero relationship counts as already followed: the label changes and the follow
        // button is disabled, so the follow cannot be sent again.
        if(follow!=0){
            followmetxt.setText("已关注");
            followme.setEnabled(false);
        }
        // The adapter holds the same list instance as the activity, so the changes updateAdapter
        // makes to items are what it shows after notifyDataSetChanged.
        mAdapter = new RecyclerViewAdapter(items);

        // Six columns fit tile widths of 4 and 2 exactly: one large tile plus one small tile, or
        // three small tiles, fill a row.
        recyclerView.setRequestedColumnCount(6);
        recyclerView.setRequestedHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.recycler_spacing));
        recyclerView.addItemDecoration(new SpacesItemDecoration(getResources()
                .getDimensionPixelSize(R.dimen.recycler_padding)));
        // The asymmetric wrapper lays out the inner adapter's items using the sizes each
        // CustomItem carries.
        recyclerView.setAdapter(new AsymmetricRecyclerViewAdapter<>(this, recyclerView, mAdapter));

    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is set before loading starts so the waiting loop in getData can go on; each
        // onStart therefore reloads the whole profile.
        isCreated=true;
        updateLayout();
    }
    @Override
    public void onStop() {
        super.onStop();
        // Cleared so that a load begun while the activity is stopped waits until it is started
        // again.
        isCreated=false;
    }
    @UiThread
    void showNormal(){
        // Exactly one of the three panes ends up visible; the null checks tolerate a layout that
        // lacks any of them.
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
        if (networkErrorView != null) {
            networkErrorView.setVisibility(View.INVISIBLE);
        }
        if (networkWaitView != null) {
            networkWaitView.setVisibility(View.INVISIBLE);
        }
    }
    @UiThread
    void showNetWorkError(){
        if (contentView != null) {
            contentView.setVisibility(View.INVISIBLE);
        }
        if (networkErrorView != null) {
            networkErrorView.setVisibility(View.VISIBLE);
        }
        if (networkWaitView != null) {
            networkWaitView.setVisibility(View.INVISIBLE);
        }
    }
    @UiThread
    void showNetWorkWait(){
        if (contentView != null) {
            contentView.setVisibility(View.INVISIBLE);
        }
        if (networkErrorView != null) {
            networkErrorView.setVisibility(View.INVISIBLE);
        }
        if (networkWaitView != null) {
            networkWaitView.setVisibility(View.VISIBLE);
        }
    }
    @UiThread
    void updateProfile(){
        // Shows counts from fields the worker thread assigned before posting this call.
        if(photonum!=null) {
            photonum.setText(String.valueOf(shareImageCount));
        }
        if(fansnum!=null) {
            fansnum.setText(String.valueOf(followersCount));
        }
        if(follownum!=null) {
            follownum.setText(String.valueOf(friendsCount));
        }
        // Loads the head image of ShareProperty.wxUserInfo, not of the profiled user, and skips it
        // when that is null.
        if(item_profle!=null && ShareProperty.wxUserInfo!=null) {
            Glide.with(this).load(ShareProperty.wxUserInfo.getHeadimgurl()).into(item_profle);
        }
    }
    @UiThread
    void updateAdapter(List<MediaInfo> mediaInfoList){
        int mediainfoListsize=mediaInfoList.size();
        // Rebuilding the list from scratch makes a reload replace the grid instead of adding
        // duplicates.
        items.clear();
        for (int i = 0; i < mediainfoListsize; ++i) {
            CustomItem item=null;
            // every 12 items, positions 0 and 8 get a large tile
            if( i % 12 == 0 || i % 12 == 8 ) {
                // Areas balance over each cycle of 12: two 4x4 tiles give 32 cells and ten 2x2
                // tiles give 40, 72 in all, exactly 12 rows of 6 columns. For example, index 8 is
                // large, 9 through 11 are small, and 12 starts the next cycle large.
                item=new CustomItem(4, 4,i);
            } else {
                item=new CustomItem(2,2,i);
            }
            // The third constructor argument is the item's position in the list.
            item.setMediaInfo(mediaInfoList.get(i));
            items.add(item);
        }
        // The list is changed and read only on the main thread, so the adapter never sees it half
        // built.
        mAdapter.notifyDataSetChanged();
    }
    public void updateLayout(){
        // Only starts the background load; reload, onStart and a returned result with request code
        // 1008 all come through here.
        getData();
    }
    @Background
    void getData(){
        // Polls every 10 ms until the activity is started, so a load begun while it is stopped
        // carries on by itself after the next onStart.
        while (isCreated==false) {
            try {
                Thread.sleep(10);
            } catch(InterruptedException e) {
                Log.d(TAG, "Interrupted!", e);
                // Restores the interrupt status that sleep cleared.
                Thread.currentThread().interrupt();
            }
        }
        // When the service reports it is unavailable, only the error pane is shown and nothing is
        // fetched; the reload button tries again.
        boolean isAvailable= AICloudService.getInstance().available();
        if(isAvailable){
            // The counts and the list are fetched one after another on this thread. Each UI method
            // posts to the main thread, so the wait pane stays until showNormal runs after the
            // grid update.
            showNetWorkWait();
            shareImageCount = AICloudService.getInstance().getShareImagesCount(userid);
            followersCount = AICloudService.getInstance().getFollowersCount(userid);
            friendsCount = AICloudService.getInstance().getFriendsCount(userid);
            updateProfile();
            // The data source is built once per activity with this user id and reused by later
            // reloads.
            if(dataSource==null){
                dataSource=new DataSource(userid,1);
            }
            List<MediaInfo> mediaInfoList=dataSource.get(10000);
            updateAdapter(mediaInfoList);
            showNormal();
        }
        else{
            showNetWorkError();
        }
    }
    @Click(R.id.reload)
    void reload(){
        updateLayout();
    }
    @Click(R.id.followme)
    void clickfollowMe(){

            // Nothing happens unless Utils.checkLogin confirms a login. The label and the disabled
            // state change at once, before the background follow has finished.
            if(Utils.checkLogin(this)){
                follow();
                followmetxt.setText("已关注");
                followme.setEnabled(false);
            }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
// Check which request we're responding to
        super.onActivityResult(requestCode, resultCode, data);

        // Only this request code triggers a full reload; other results are ignored.
        if (requestCode == 1008) {
            updateLayout();
        }
    }

    @Background
    void follow(){
        // The follow needs both the profiled user id and ShareProperty.wxUserInfo's openid.
        // Without them it is skipped, but the counts are still refreshed.
        if(userid!=null && ShareProperty.wxUserInfo!=null) {
            AICloudService.getInstance().follow(ShareProperty.wxUserInfo.getOpenid(),userid);
        }
        // This already runs on a worker thread, but refreshdata is also a background method, so
        // this queues another task rather than running it inline.
        refreshdata();
    }
    @Background
    void refreshdata(){
        // Assigned off the main thread; setData reads them only after it is posted, which happens
        // after these writes.
        shareImageCount = AICloudService.getInstance().getShareImagesCount(userid);
        followersCount = AICloudService.getInstance().getFollowersCount(userid);
        friendsCount = AICloudService.getInstance().getFriendsCount(userid);
        setData();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Counts refresh on every resume, in addition to the full load that onStart begins.
        refreshdata();
    }
    @UiThread
    void setData() {
        // Unlike updateProfile, this has no null checks and does not reload the avatar.
        photonum.setText(Integer.toString(shareImageCount));
        fansnum.setText(Integer.toString(followersCount));
        follownum.setText(Integer.toString(friendsCount));
    }
    @Click(R.id.back)
    void clickBack(){
        onBackPressed();
    }

    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private final int padding;

        public SpacesItemDecoration(int padding) {
            this.padding = padding;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only a gap below each item is added; the spacing between columns comes from
            // setRequestedHorizontalSpacing.
            outRect.bottom = padding;
        }
    }

    class RecyclerViewAdapter extends AGVRecyclerViewAdapter<RecyclerViewHolder> {

        /**
         * The same list object the activity fills, so the adapter keeps no copy of its own.
         */
        private final List<CustomItem> items;

        RecyclerViewAdapter(List<CustomItem> items) {
            this.items = items;
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
            return new RecyclerViewHolder(viewGroup);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder viewHolder, int position) {
            viewHolder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public AsymmetricItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Even positions report type 1 and odd ones type 0; onCreateViewHolder ignores the
            // type, so both build the same holder.
            return (position % 2 == 0) ? 1 : 0;
        }
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private FrameLayout frame;
        private Context context;
        // The load of the item bound last; a rebind cancels it, so it cannot land on the new item.
        private SimpleTarget<Bitmap> target;


        RecyclerViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_item, parent, false));
            // The parent's context is kept for the Glide requests and display metrics used while
            // binding.
            context = parent.getContext();
            frame = (FrameLayout) itemView.findViewById(R.id.item_frame);
            imageView = (ImageView) itemView.findViewById(R.id.item_img);
        }

        void bind(final CustomItem item) {
            String imagePath = Utils.getImagePath(item.getMediaid());
            if (target != null) {
                Glide.clear(target);
            }
            // Loads the image for the item's media id as a bitmap into a bare target, so sizing
            // and cropping are done by hand in onResourceReady.
            target = Glide.with(context).load(imagePath).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    Bitmap bm=bitmap;
                    DisplayMetrics metrics = context.getResources().getDisplayMetrics();

                    float density = metrics.density;
                    // Bitmap and frame are compared by width-to-height ratio. Dividing the frame's
                    // layout-param pixels by density leaves that ratio about the same.
                    int dw = bm.getScaledWidth(metrics);
                    int dh = bm.getScaledHeight(metrics);
                    float scaleBitmap = (float)dw/  dh;

                    ViewGroup.LayoutParams params = frame.getLayoutParams();

                    int width = (int) (params.width / density);
                    int height = (int) (params.height/ density);
                    float scaleFrame = (float)width/  height;

                    // crop the bitmap when it is narrower than the frame
                    if(scaleBitmap<scaleFrame) {
                        // Keeps the full width and cuts the height from the top to match the
                        // frame's ratio; for example, a 300x600 bitmap (ratio 0.5) in a frame of
                        // ratio 2.0 becomes 300x150.
                        dh =(int) ( dw/scaleFrame);
                        Bitmap bitmapCrop = Bitmap.createBitmap(bm, 0, 0, dw, dh);
                        // A mutable copy replaces the crop, and the crop is then recycled to free
                        // its pixels.
                        bm = bitmapCrop.copy(bitmapCrop.getConfig(), true);
                        bitmapCrop.recycle();
                    }
                    imageView.setImageBitmap(bm);
                    // The click listener is set again on every load, so the detail view it opens
                    // belongs to the item just bound.
                    imageView.setOnClickListener(new PhotoDetailOnClickListener(ProfileActivity.this,item));
                }
            });

        }
    }

}
