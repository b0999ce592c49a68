/*
 * Shows a scrolling wall of shared media items for the current user, fetched from a DataSource on
 * background threads and turned into list items on the UI thread. Each load path (onResume,
 * reload, pull-to-refresh, load-more) fetches in the background and hands the result to
 * updateAdapter. updateAdapter rebuilds the items, jumps once to the position passed in the
 * launching intent, then calls setLayout to choose between the list and the error view. Tapping an
 * item opens a detail screen, sharing downloads the image through Glide, and like or unlike calls
 * go to AICloudService. Jumping to an item below the screen takes two steps: the move flag and
 * mIndex are shared between moveToPosition and the scroll listener.
 */
package com.solrotra.zcam.ui;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.container.DefaultHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.solrotra.zcam.R;
import com.solrotra.zcam.dto.MediaInfo;
import com.solrotra.zcam.service.AICloudService;
import com.solrotra.zcam.utils.APPPararms;
import com.solrotra.zcam.utils.DataSource;
import com.solrotra.zcam.utils.DateParser;
import com.solrotra.zcam.utils.ShareProperty;
import com.solrotra.zcam.utils.Utils;
import com.solrotra.zcam.widget.CustomItem;
import com.solrotra.zcam.widget.RecyclerViewAdapter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
@EActivity(R.layout.activity_photowall)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class PhotoWallActivity extends FragmentActivity implements RecyclerViewAdapter.OnItemClickListener, SpringView.OnFreshListener {

    /**
     * Set by moveToPosition when the target was below the visible range, so the scroll listener
     * does the final alignment; each listener callback clears it before aligning, so it aligns
     * only once.
     */
    private boolean move = false;
    @ViewById
    RelativeLayout networkErrorView;
    @ViewById
    RelativeLayout networkWaitView;
    @ViewById
    RecyclerView recyclerView;
    @ViewById
    SpringView springView;
    @Bean
    APPPararms mAPPPararms;
    private RecyclerViewAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Target adapter position of the last move call; the scroll listener reads it to find the
     * child view to align.
     */
    private int mIndex = 0;
    /**
     * updateAdapter clears and refills this list in place, then notifies the adapter that was
     * built from it.
     */
    private List<CustomItem> items = new ArrayList<>();
    private boolean scroll = true;
    public static final String TAG = "PhotoWallActivity";

    private DataSource dataSource =null;

    /**
     * Item index to jump to after the first load; 0 (the default) means no jump, and it is set to
     * -1 after the jump so later loads keep the user's place.
     */
    private int position = 0;

    @AfterViews
    void initAll() {
        position = getIntent().getIntExtra("position",0);
        initView();
        setAdapter();
        initEvent();
    }

    private void initView() {
        springView.setHeader(new DefaultHeader(this));
        springView.setFooter(new DefaultFooter(this));
    }

    private void setAdapter() {
        mLinearLayoutManager = new LinearLayoutManager(this);
        mAdapter = new RecyclerViewAdapter(items);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Until a load finishes, only the wait view is shown; updateAdapter ends in setLayout,
        // which replaces this state.
        springView.setVisibility(View.INVISIBLE);
        networkErrorView.setVisibility(View.INVISIBLE);
        networkWaitView.setVisibility(View.VISIBLE);
        getData();
    }

    @Background
    void setLayout() {
        // Runs in the background because availability comes from AICloudService; the view changes
        // are posted back to the UI thread.
        if (AICloudService.getInstance().available()) {
            runOnUiThread(()->{
                springView.setVisibility(View.VISIBLE);
                // The pull header and footer stay hidden until a refresh or load-more shows them.
                springView.getHeaderView().setVisibility(View.INVISIBLE);
                springView.getFooterView().setVisibility(View.INVISIBLE);
                networkErrorView.setVisibility(View.INVISIBLE);
                networkWaitView.setVisibility(View.INVISIBLE);
            });
        } else {
            runOnUiThread(()->{
                springView.setVisibility(View.INVISIBLE);
                networkErrorView.setVisibility(View.VISIBLE);
                networkWaitView.setVisibility(View.INVISIBLE);
            });
        }
    }

    @Background
    void getData() {
        if(dataSource == null) {
            String userid = ShareProperty.getUserid();
            // The DataSource is created once, on the first load, and is kept for later calls.
            // getMoreData and getNewData use it without a null check, so they depend on getData
            // having run first.
            dataSource = new DataSource(userid,0);
        }

        WeakReference<List<MediaInfo>> mediaInfoList = new WeakReference<List<MediaInfo>>(dataSource.get(24));
        updateAdapter(mediaInfoList);
    }

    @Background
    void getMoreData(){
        WeakReference<List<MediaInfo>> mediaInfoList = new WeakReference<List<MediaInfo>>(dataSource.getMore());
        updateAdapter(mediaInfoList);
    }

    @Background
    void getNewData(){
        WeakReference<List<MediaInfo>> mediaInfoList = new WeakReference<List<MediaInfo>>(dataSource.getNew());
        updateAdapter(mediaInfoList);
    }

    @UiThread
    void updateAdapter(WeakReference<List<MediaInfo >> mediaInfoList) {
        //clear the list
        items.clear();
        //reinitiate the list
        for (int i = 0; i < mediaInfoList.get().size(); i++) {
            // The list index i is passed as the item's third constructor argument, so it matches
            // the item's position in items.
            CustomItem item = new CustomItem(1, 1, i);
            MediaInfo mediaInfo = mediaInfoList.get().get(i);
            item.setShareid(mediaInfo.getShareid());
            item.setMediaid(mediaInfo.getMediaid());
            item.setUserinfo(mediaInfo.getUserinfo());
            // If createtime does not match this pattern, the exception is only logged and date
            // stays null when it reaches DateParser.parse.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = sdf.parse(mediaInfo.getCreatetime());
            }catch (ParseException e){
                Log.d(TAG,e.getMessage());
            }
            String time = DateParser.parse(date);
            item.setTime(time);
            String likecount = mediaInfo.getLikecount();
            // A missing or empty like count is shown as "0".
            if(likecount == null || likecount.isEmpty()) likecount = "0";
            item.setLikecount(likecount);
            item.setIslike(mediaInfo.getIslike());
            items.add(item);
        }
        //notify adapter to update view
        mAdapter.notifyDataSetChanged();
        // For example, an intent extra of 5 scrolls to item 5 after the first load. That happens
        // only if at least 6 items came back, because move checks the bounds.
        if(position > 0){
            move(position);
            position = -1;
        }
        setLayout();
    }

    private void initEvent() {
        mAdapter.addOnItemClickListener(this);
        recyclerView.addOnScrollListener(new RecyclerViewListener());
        springView.setListener(this);
    }

    @Click(R.id.btn_reload)
    void reload() {
        springView.setVisibility(View.INVISIBLE);
        networkErrorView.setVisibility(View.INVISIBLE);
        networkWaitView.setVisibility(View.VISIBLE);
        getData();
    }

    @Click(R.id.btn_back)
    void clickBack() {
        onBackPressed();
    }

    private void move(int n) {
        // Out-of-range targets are ignored, so a position beyond the loaded items does nothing.
        if (n >= 0 && n < mAdapter.getItemCount()) {
            mIndex = n;
            // Stops any fling in progress so it does not carry the list away from the target.
            recyclerView.stopScroll();
            moveToPosition(n);
        }
    }

    private void moveToPosition(final int n) {
        int firstItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        int lastItem = mLinearLayoutManager.findLastVisibleItemPosition();
        // A target at or above the first visible row can be brought to the top directly.
        if (n <= firstItem) {
            recyclerView.scrollToPosition(n);
        } else if (n <= lastItem) {
            // The child index is the offset from the first visible item. For example, with first 3
            // and last 7, n = 5 uses child 2, and scrolling by its top puts it at the top.
            int top = recyclerView.getChildAt(n - firstItem).getTop();
            recyclerView.scrollBy(0, top);
        } else {
            // target is below the visible range; finish aligning it in the scroll listener
            recyclerView.scrollToPosition(n);
            // scrollToPosition only brings a lower item into view, usually at the bottom; the
            // listener then scrolls it to the top.
            move = true;
        }
    }


    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this, DetailActivity_.class);
        // The item is passed through the mAPPPararms bean under "DetailItem" rather than as an
        // intent extra.
        mAPPPararms.put("DetailItem",items.get(position));
        startActivity(intent);
    }


    @Override
    public void onShareClick(View view, int position) {
        CustomItem item = items.get(position);
        share(item.getMediaid());
    }

    @Background
    void share(String mediaid) {
        String imagePath = Utils.getImagePath(mediaid);
        File file = null;
        try {
            // downloadOnly(...).get() blocks until Glide has the file, which is why share runs in
            // the background.
            file = Glide.with(this).load(imagePath).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
        } catch (InterruptedException | ExecutionException e) {
            Log.d(TAG,e.getMessage());
        }
        // If the download failed or was interrupted, no dialog is shown.
        if (file != null && file.exists()) {
            String path = file.getAbsolutePath();
            showShareDialog(path);
        }
    }

    @UiThread
    void showShareDialog(String path) {
        Utils.showShareDialog(this, path, "", false,false);
    }

    @Override
    public void onLikeClick(View view, int position) {
        CustomItem item = items.get(position);
        like(item.getShareid());
    }


    @Override
    public void onUnLikeClick(View view, int position) {
        CustomItem item = items.get(position);
        unLike(item.getShareid());
    }

    @Override
    public void onRefresh() {
        getNewData();
        // Ends the pull animation one second later, independent of when getNewData returns. It
        // then scrolls back to the first item.
        new Handler().postDelayed(() -> {
            springView.onFinishFreshAndLoad();
            springView.getHeaderView().setVisibility(View.INVISIBLE);
            springView.getFooterView().setVisibility(View.INVISIBLE);
            move(0);
        }, 1000);
    }

    @Override
    public void onLoadmore() {
        getMoreData();
        // Same one-second finish as onRefresh, but keeps the current scroll position.
        new Handler().postDelayed(() -> {
            springView.onFinishFreshAndLoad();
            springView.getHeaderView().setVisibility(View.INVISIBLE);
            springView.getFooterView().setVisibility(View.INVISIBLE);
        }, 1000);
    }

    @Background
    void like(String shareid){
        Log.d("MyCameraApp","like shareid:"+shareid);
        // Both like and unLike send the stored user id with the share id; their results are not
        // used and the item's like state is not changed here.
        AICloudService.getInstance().like(ShareProperty.getUserid(),shareid);
    }

    @Background
    void unLike(String shareid){
        Log.d("MyCameraApp","unlike shareid:"+shareid);
        AICloudService.getInstance().unLike(ShareProperty.getUserid(),shareid);
    }

    class RecyclerViewListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (move && newState == RecyclerView.SCROLL_STATE_IDLE && scroll) {
                move = false;
                // Converts the stored adapter position into a child index among the views now on
                // screen.
                int n = mIndex - mLinearLayoutManager.findFirstVisibleItemPosition();
                // The index is checked because the target may not be laid out as a child.
                if (0 <= n && n < recyclerView.getChildCount()) {
                    int top = recyclerView.getChildAt(n).getTop();
                    recyclerView.smoothScrollBy(0, top);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Runs on the first scroll callback after scrollToPosition, so the item is aligned
            // before the scroll goes idle; whichever callback runs first clears move.
            if (move && scroll) {
                move = false;
                int n = mIndex - mLinearLayoutManager.findFirstVisibleItemPosition();
                if (0 <= n && n < recyclerView.getChildCount()) {
                    int top = recyclerView.getChildAt(n).getTop();
                    recyclerView.scrollBy(0, top);
                }
            }
        }
    }

}
