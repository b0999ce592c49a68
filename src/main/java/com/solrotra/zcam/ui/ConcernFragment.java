/*
 * Shows a refreshable list of media entries for the logged-in user, switching between four states:
 * a login prompt, a waiting panel, a network-error panel and the list itself. updateLayout runs
 * off the main thread and fetches through a new DataSource. When the cloud service is unavailable
 * it falls back to the list last stored with Hawk instead. It then hands the result to
 * updateAdapter on the UI thread, which rebuilds items and notifies the adapter. Pull-to-refresh
 * and load-more reuse the dataSource created by updateLayout, so they do nothing until one online
 * load has run. Item callbacks open the detail screen or run share, like and unlike calls in the
 * background.
 */
package com.solrotra.zcam.ui;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.container.DefaultHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.orhanobut.hawk.Hawk;
import com.solrotra.zcam.R;
import com.solrotra.zcam.dto.MediaInfo;
import com.solrotra.zcam.service.AICloudService;
import com.solrotra.zcam.utils.APPPararms;
import com.solrotra.zcam.utils.DataSource;
import com.solrotra.zcam.utils.DateParser;
import com.solrotra.zcam.utils.ShareProperty;
import com.solrotra.zcam.utils.ToastUtil;
import com.solrotra.zcam.utils.Utils;
import com.solrotra.zcam.widget.CustomItem;
import com.solrotra.zcam.widget.RecyclerViewAdapter;
import com.solrotra.zcam.widget.WrapContentLinearLayoutManager;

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
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * The annotated views are filled in before initAll runs and are set back to null when the view is
 * destroyed, which is why the UI-thread methods check unlogin for null first.
 */
@EFragment(R.layout.tab_concern_fragment)
public class ConcernFragment extends Fragment implements RecyclerViewAdapter.OnItemClickListener, SpringView.OnFreshListener{
    public static final String TAG = "ConcernFragment";
    @ViewById
    SpringView springView;
    @ViewById
    RecyclerView recyclerView;
    @ViewById
    RelativeLayout networkErrorView;
    @ViewById
    RelativeLayout networkWaitView;
    @ViewById
    TextView unlogin;
    @Bean
    APPPararms mAPPPararms;
    private RecyclerViewAdapter mAdapter;
    private WrapContentLinearLayoutManager mLinearLayoutManager;
    /**
     * Set by moveToPosition when the target lay below the visible rows; the scroll listener clears
     * it after applying one correction.
     */
    private boolean move = false;
    /**
     * Target index for that pending correction, read by the scroll listener.
     */
    private int mViewIndex = 0;
    /**
     * Backing list shared with the adapter; it is only cleared and refilled in place on the UI
     * thread, so the adapter keeps the same reference.
     */
    private List<CustomItem> items = new ArrayList<CustomItem>();
    /**
     * Starts true and is not reassigned in this class; both scroll-listener callbacks require it
     * before correcting.
     */
    private boolean scroll = true;
    /**
     * Replaced on each online updateLayout; while null, getMoreData and getNewData return without
     * doing anything.
     */
    private DataSource dataSource = null;
    /**
     * Index to scroll to after the next adapter update; 0 or less skips that scroll, and it
     * becomes -1 once used.
     */
    private int position = 0;
    // Holds the last fetched list: the weak reference alone lets it be collected before updateAdapter runs.
    private List<MediaInfo> loaded;

    @AfterViews
    void initAll() {
        initView();
        setAdapter();
        initEvent();
    }

    private void initView() {
        springView.setHeader(new DefaultHeader(getContext()));
        springView.setFooter(new DefaultFooter(getContext()));
    }

    private void setAdapter() {
        mLinearLayoutManager = new WrapContentLinearLayoutManager(getContext());
        mAdapter = new RecyclerViewAdapter(items);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            updateLayout();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLayout();
    }

    @UiThread
    void showNormal() {
        if (unlogin == null) return; // the view has been destroyed meanwhile
        unlogin.setVisibility(View.INVISIBLE);
        springView.setVisibility(View.VISIBLE);
        springView.getHeaderView().setVisibility(View.INVISIBLE);
        springView.getFooterView().setVisibility(View.INVISIBLE);
        networkErrorView.setVisibility(View.INVISIBLE);
        networkWaitView.setVisibility(View.INVISIBLE);
    }

    @UiThread
    void showNetWorkError() {
        if (unlogin == null) return; // the view has been destroyed meanwhile
        unlogin.setVisibility(View.INVISIBLE);
        springView.setVisibility(View.INVISIBLE);
        networkErrorView.setVisibility(View.VISIBLE);
        networkWaitView.setVisibility(View.INVISIBLE);
    }

    @UiThread
    void showNetWorkWait() {
        if (unlogin == null) return; // the view has been destroyed meanwhile
        unlogin.setVisibility(View.INVISIBLE);
        springView.setVisibility(View.INVISIBLE);
        networkErrorView.setVisibility(View.INVISIBLE);
        networkWaitView.setVisibility(View.VISIBLE);
    }

    @UiThread
    void toastNetworkError(){
        if (getContext() == null) return; // the screen has been closed meanwhile
        ToastUtil.showShort(getContext(),"网络连接异常，无法获取数据");
    }

    @Background
    void updateLayout() {
        // The login state is read from a static flag; when it is false the list and dataSource are
        // left untouched.
        if (!ShareProperty.bLogin) {
            showUnlogin();
        } else {
            //加载更新状态，更新界面
            boolean isAvailable = AICloudService.getInstance().available();
            List<MediaInfo> mediaInfoList = null;
            if (isAvailable) {
                // The waiting panel appears only while the list is still empty, so reloading a
                // filled list keeps the rows on screen.
                if (items.isEmpty()) {
                    showNetWorkWait();
                }
                // A fresh DataSource is built on every online load, and later getMore and getNew
                // calls act on this instance.
                dataSource = new DataSource(ShareProperty.getUserid(),2);
                mediaInfoList = dataSource.get(24);
                // The latest result is cached for the offline branch, even when it is null or
                // empty.
                Hawk.put("concernMInfoList",mediaInfoList);
            } else {
                toastNetworkError();
                // Offline, a toast is shown and the cached list is reused; only with no cache is
                // the error panel shown and the method stops.
                mediaInfoList = Hawk.get("concernMInfoList");
                if(mediaInfoList == null){
                    showNetWorkError();
                    return;
                }
            }
            // Both calls are posted to the UI thread in this order, so the list is filled before
            // showNormal reveals it.
            updateAdapter(new WeakReference<>(loaded = mediaInfoList));
            showNormal();
        }
    }

    @Background
    void getMoreData() {
        if(dataSource!=null) {
            WeakReference<List<MediaInfo>> mediaInfoList = new WeakReference<>(loaded = dataSource.getMore());
            updateAdapter(mediaInfoList);
        }
    }

    @Background
    void getNewData() {
        if(dataSource!=null) {
            WeakReference<List<MediaInfo>> mediaInfoList = new WeakReference<>(loaded = dataSource.getNew());
            updateAdapter(mediaInfoList);
        }
    }
    @UiThread
    void updateAdapter(WeakReference<List<MediaInfo>> mediaInfoList) {
        if(mediaInfoList == null || mediaInfoList.get() == null || mediaInfoList.get().isEmpty())return;
        List<CustomItem> newItems = new ArrayList<>();
        for (int i = 0; i < mediaInfoList.get().size(); i++) {
            // The last argument is the row's index within the new list.
            CustomItem item = new CustomItem(1, 1, i);
            MediaInfo mediaInfo = mediaInfoList.get().get(i);
            Date createTime = null;
            // A parse failure is only logged; createTime then stays null and DateParser.parse
            // receives null.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                createTime = sdf.parse(mediaInfo.getCreatetime());
            } catch (ParseException e) {
                Log.d(TAG,e.toString());
            }
            item.setTime(DateParser.parse(createTime));
            item.setMediaInfo(mediaInfo);
            newItems.add(item);
        }
        // New rows are built completely before the swap, so the adapter never sees a half-filled
        // list.
        items.clear();
        items.addAll(newItems);
        mAdapter.notifyDataSetChanged();
        if (position > 0) {
            move(position);
            position = -1;
        }
    }

    private void initEvent() {
        mAdapter.addOnItemClickListener(this);
        recyclerView.addOnScrollListener(new RecyclerViewListener());
        springView.setListener(this);
    }

    @Click(R.id.reload)
    void reload(){
        updateLayout();
    }

    @Click(R.id.unlogin)
    void LoginClick() {
        Intent intent = new Intent(getContext(), LoginActivity_.class);
        // The login screen's result comes back with request code 1008.
        startActivityForResult(intent, 1008);
    }

    @UiThread
    void showUnlogin() {
        if (unlogin == null) return; // the view has been destroyed meanwhile
        unlogin.setVisibility(View.VISIBLE);
        springView.setVisibility(View.INVISIBLE);
        networkErrorView.setVisibility(View.INVISIBLE);
        networkWaitView.setVisibility(View.INVISIBLE);
    }

    private void move(int index) {
        // Out-of-range indices are ignored, including any index when the list is empty.
        if (index < 0 || index >= mAdapter.getItemCount()) {
            return;
        }
        mViewIndex = index;
        // Stops any fling first, so it cannot carry the list past the target after the jump.
        recyclerView.stopScroll();
        moveToPosition(index);
    }

    // Targets below the visible range are finished by the scroll listener once the list has moved
    private void moveToPosition(int index) {
        int firstItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        int lastItem = mLinearLayoutManager.findLastVisibleItemPosition();
        // At or above the first visible row, scrollToPosition puts the target at the top. Inside
        // the visible range, the list scrolls by that child's top; for example, first=3 and
        // index=5 uses child 2. Below the range, scrollToPosition only brings the target into view
        // at the bottom, so move is set for the listener to finish.
        if (index <= firstItem) {
            recyclerView.scrollToPosition(index);
        } else if (index <= lastItem) {
            int top = recyclerView.getChildAt(index - firstItem).getTop();
            recyclerView.scrollBy(0, top);
        } else {
            recyclerView.scrollToPosition(index);
            move = true;
        }
    }
    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(getContext(), DetailActivity_.class);
        // The item reaches the detail screen through mAPPPararms under the key DetailItem, not
        // through the intent.
        mAPPPararms.put("DetailItem", items.get(position));
        startActivity(intent);
    }

    @Override
    public void onShareClick(View view, int position) {
        CustomItem item = items.get(position);
        share(item.getMediaid());
    }

    @Background
    void share(String mediaid) {
        // Blocks this background thread until Glide has downloaded the full-size image. On
        // interruption or failure, file stays null and no dialog appears.
        String imagePath = Utils.getImagePath(mediaid);
        File file = null;
        try {
            file = Glide.with(this)
                    .load(imagePath)
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get();
        } catch (InterruptedException | ExecutionException e) {
            Log.d(TAG,e.toString());
        }

        if (file != null && file.exists()) {
            String path = file.getAbsolutePath();
            showShareDialog(path);
        }
    }

    @UiThread
    void showShareDialog(String path) {
        Utils.showShareDialog(getActivity(), path, "", false, false);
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
        // The refresh header is hidden after a fixed 1000 ms whether or not getNewData has
        // finished, and the list then jumps to row 0.
        getNewData();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (springView == null) return; // the view has been destroyed meanwhile
                springView.onFinishFreshAndLoad();
                springView.getHeaderView().setVisibility(View.INVISIBLE);
                springView.getFooterView().setVisibility(View.INVISIBLE);
                move(0);
            }
        }, 1000);
    }

    @Override
    public void onLoadmore() {
        // Same fixed 1000 ms delay as onRefresh, but the scroll position is kept.
        getMoreData();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (springView == null) return; // the view has been destroyed meanwhile
                springView.onFinishFreshAndLoad();
                springView.getHeaderView().setVisibility(View.INVISIBLE);
                springView.getFooterView().setVisibility(View.INVISIBLE);
            }
        }, 1000);
    }

    @Background
    void like(String shareid) {
        // The service call's result is not checked, and the row is not updated here.
        Log.d(TAG, "like shareid:" + shareid);
        AICloudService.getInstance().like(ShareProperty.getUserid(),shareid);
    }

    @Background
    void unLike(String shareid) {
        Log.d(TAG, "unlike shareid:" + shareid);
        AICloudService.getInstance().unLike(ShareProperty.getUserid(),shareid);
    }
    /**
     * Finishes a pending move by shifting the target row to the top. Whichever callback sees move
     * first clears it, so only one correction runs per move.
     */
    class RecyclerViewListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (move && newState == RecyclerView.SCROLL_STATE_IDLE && scroll) {
                move = false;
                // n is the target's index among the attached children; for example, target 12 with
                // first visible 9 gives child 3. Values outside the children skip the correction.
                int n = mViewIndex - mLinearLayoutManager.findFirstVisibleItemPosition();
                if (0 <= n && n < recyclerView.getChildCount()) {
                    int top = recyclerView.getChildAt(n).getTop();
                    recyclerView.smoothScrollBy(0, top);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (move && scroll) {
                move = false;
                int n = mViewIndex - mLinearLayoutManager.findFirstVisibleItemPosition();
                if (0 <= n && n < recyclerView.getChildCount()) {
                    int top = recyclerView.getChildAt(n).getTop();
                    recyclerView.scrollBy(0, top);
                }
            }
        }
    }
}
