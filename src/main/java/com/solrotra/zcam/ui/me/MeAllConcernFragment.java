/*
 * Shows the current user's followed list in a pull-to-refresh RecyclerView and switches between
 * the list, a waiting panel and a network-error panel. Becoming visible, or tapping reload, starts
 * getData on a background thread. getData waits until onStart has run, prepares the views and
 * checks whether the service is available; if it is, it fetches the user's friends and hands them
 * to updateAdapter. updateAdapter refills the items list the adapter was built around, so the
 * adapter is never replaced. Programmatic scrolling uses move, mViewIndex and RecyclerViewListener
 * together, and the listener finishes a jump to an off-screen position once that item has been
 * laid out.
 */
package com.solrotra.zcam.ui.me;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.container.DefaultHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.solrotra.zcam.R;
import com.solrotra.zcam.dto.UserInfoDTO;
import com.solrotra.zcam.service.AICloudService;
import com.solrotra.zcam.utils.ShareProperty;
import com.solrotra.zcam.widget.MeConcernRVAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.tab_me_allconcern_fragment)
public class MeAllConcernFragment extends Fragment implements MeConcernRVAdapter.OnItemClickListener, SpringView.OnFreshListener {
    public static final String TAG = "MeAllConcernFragment";

    /**
     * Written on the main thread by onStart and onStop but polled by getData on a background
     * thread, so volatile lets the waiting loop see the change.
     */
    private volatile boolean isCreated = false;

    @ViewById
    RelativeLayout networkErrorView;

    @ViewById
    RelativeLayout networkWaitView;

    @ViewById
    SpringView springView;

    @ViewById
    RecyclerView recyclerView;

    /**
     * Created in initAll and shared by initView, moveToPosition and the scroll listener, so every
     * visible-position query reads the manager that is actually attached.
     */
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Built once around items, so items must be changed in place and never reassigned for
     * notifyDataSetChanged to show new rows.
     */
    private MeConcernRVAdapter mAdapter;
    /**
     * Target position set by move and read later by RecyclerViewListener when it finishes an
     * off-screen jump.
     */
    private int mViewIndex = 0;
    private boolean move = false; // 目标项是否在最后一个可见项之后
    /**
     * Both listener callbacks act only while this and move are both true.
     */
    private boolean scroll = true;

    private List<UserInfoDTO> items = new ArrayList<>();
    // Holds the last fetched list: the weak reference alone lets it be collected before updateAdapter runs.
    private List<UserInfoDTO> loaded;

    /**
     * Runs once after the views are bound and only builds the manager and adapter; attaching them
     * is left to initView, which runs on every load.
     */
    @AfterViews
    void initAll() {
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mAdapter = new MeConcernRVAdapter(items);
        mAdapter.addOnItemClickListener(this);
    }

    /**
     * 初始化界面
     */
    @UiThread
    public void initView() {
        // The bound views are null after onDestroyView, so each block is skipped when the fragment
        // has no view.
        if (springView != null) {
            // 初始化下滑头和上滑尾
            springView.setHeader(new DefaultHeader(getActivity()));
            springView.setFooter(new DefaultFooter(getActivity()));
            // Header and footer stay hidden until a pull exposes them; the refresh and load-more
            // callbacks hide them again when they finish.
            springView.getHeaderView().setVisibility(View.INVISIBLE);
            springView.getFooterView().setVisibility(View.INVISIBLE);
            springView.setListener(this);
        }

        if (recyclerView != null) {
            recyclerView.setLayoutManager(mLinearLayoutManager);
            recyclerView.setAdapter(mAdapter);
            // initView runs on every getData call, so clearing first keeps exactly one
            // RecyclerViewListener attached instead of adding one per reload.
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(new RecyclerViewListener());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        this.isCreated = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        this.isCreated = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads the list each time the page becomes visible, so returning to this tab fetches it
        // again.
        if (isVisibleToUser) {  //判断是否可见
            updateLayout();
        }
    }

    /**
     * Each of the three show methods leaves exactly one of the list, the error panel and the wait
     * panel visible.
     */
    @UiThread
    void showNormal() {
        if (null != springView) {
            springView.setVisibility(View.VISIBLE);
        }
        if (null != networkErrorView) {
            networkErrorView.setVisibility(View.INVISIBLE);
        }
        if (null != networkWaitView) {
            networkWaitView.setVisibility(View.INVISIBLE);
        }
    }

    @UiThread
    void showNetWorkError() {
        if (null != springView) {
            springView.setVisibility(View.INVISIBLE);
        }
        if (null != networkErrorView) {
            networkErrorView.setVisibility(View.VISIBLE);
        }
        if (null != networkWaitView) {
            networkWaitView.setVisibility(View.INVISIBLE);
        }
    }

    @UiThread
    void showNetWorkWait() {
        if (null != springView) {
            springView.setVisibility(View.INVISIBLE);
        }
        if (null != networkErrorView) {
            networkErrorView.setVisibility(View.INVISIBLE);
        }
        if (null != networkWaitView) {
            networkWaitView.setVisibility(View.VISIBLE);
        }
    }


    public void updateLayout() { getData(); }

    /**
     * 获取数据
     */
    @Background
    void getData() {
        // 等待创建
        while (!this.isCreated) {
            // Polls every 10 ms until onStart has set isCreated; if the thread is interrupted, the
            // flag is set again and the loop keeps waiting.
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Log.d(TAG, "Interrupted!", e);
                Thread.currentThread().interrupt();
            }
        }
        // 开始初始化
        initView();
        // Only the availability check decides which panel is shown; the fetched result is not
        // checked here.
        boolean isAvailable = AICloudService.getInstance().available();
        if(isAvailable) {
            // These UI calls are queued to the main thread in call order, so the wait panel
            // appears first and showNormal runs after updateAdapter.
            showNetWorkWait();
            WeakReference<List<UserInfoDTO>> userInfoDTOList = new WeakReference<>(loaded = AICloudService.getInstance().getFriends(ShareProperty.getUserid()));
            updateAdapter(userInfoDTOList);
            showNormal();
        } else {
            showNetWorkError();
        }

    }

    /**
     * Called from onLoadmore; it only logs, so pulling up adds no rows.
     */
    @Background
    void getMoreData() {
        Log.d(TAG, "getMoreData");
    }

    /**
     * Called from onRefresh; it only logs, so pulling down does not fetch again and the list
     * changes only through getData.
     */
    @Background
    void getNewData() {
        Log.d(TAG, "getNewData");
    }

    @UiThread
    void updateAdapter(WeakReference<List<UserInfoDTO>> userinfolist) {
        if (userinfolist.get() == null) return; // the service returned no list
        // Stores new UserInfoDTO copies carrying only the userid, head image url, nickname and
        // relationship; for example, a returned list of 3 users leaves items with exactly 3
        // copies, replacing whatever was there.
        items.clear();
        for (int i = 0; i < userinfolist.get().size(); i++) {
            UserInfoDTO userinfo = userinfolist.get().get(i);
            UserInfoDTO item = new UserInfoDTO();
            item.setUserid(userinfo.getUserid());
            item.setHeadimgurl(userinfo.getHeadimgurl());
            item.setNickname(userinfo.getNickname());
            item.setRelationship(userinfo.getRelationship());

            items.add(item);
        }

        mAdapter.notifyDataSetChanged();
    }

    @Click(R.id.reload)
    void reload() {updateLayout();}

    @Click(R.id.back)
    void clickBack() {
        getActivity().onBackPressed();
    }

    /**
     * Positions outside 0 to itemCount-1 are ignored, so move(0) on an empty list does nothing.
     */
    private void move(int position) {
        if (position >= 0 && position < (mAdapter.getItemCount())) {
            mViewIndex = position;
            // Stops any fling first so the current scroll does not carry the list away from the
            // target.
            recyclerView.stopScroll();
            moveToPosition(position);
        }
    }

    /**
     * Example with first visible 3 and last visible 8: position 2 uses scrollToPosition, position
     * 5 scrolls by the top of child 2, and position 12 jumps and leaves the final alignment to the
     * listener.
     */
    private void moveToPosition(int position) {
        // 第一个可见项的位置
        int firstItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        // 最后一个可见项的位置
        int lastItem = mLinearLayoutManager.findLastVisibleItemPosition();
        // 如果目标项在第一个可见项之前, 直接滚动到目标项
        if (position <= firstItem) {
            recyclerView.scrollToPosition(position);
        }
        // 如果目标项在其项之后且小于最后一个可见项, 则计算当前可见项第一个Item有多少距离滚动至目标项位置
        else if (position <= lastItem) {
            // getChildAt counts only attached children, so position - firstItem turns the adapter
            // position into a child index, and scrolling by that child's top moves it to the top
            // edge.
            int top = recyclerView.getChildAt(position - firstItem).getTop();
            recyclerView.scrollBy(0, top);
        }
        // 目标项在最后一个可见项之后, 先调用此函数切换到目标项, 再由 RecyclerViewListener 根据当前情况判断滚动状态
        else {
            recyclerView.scrollToPosition(position);
            // scrollToPosition only brings the item into view, so setting move lets
            // RecyclerViewListener scroll it to the top once it has been laid out.
            move = true;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        Log.d(TAG, "onItemClick");
    }

    @Override
    public void onRefresh() {
        getNewData();
        // After 1000 ms the spring animation ends whether or not getNewData has finished.
        new Handler().postDelayed(() -> {
            if (springView == null) return; // the view has been destroyed meanwhile
            springView.onFinishFreshAndLoad();
            springView.getHeaderView().setVisibility(View.INVISIBLE);
            springView.getFooterView().setVisibility(View.INVISIBLE);
            // Returns the list to its first item after a refresh.
            move(0);
        } , 1000);
    }

    @Override
    public void onLoadmore() {
        getMoreData();
        new Handler().postDelayed(() -> {
            if (springView == null) return; // the view has been destroyed meanwhile
            springView.onFinishFreshAndLoad();
            springView.getHeaderView().setVisibility(View.INVISIBLE);
            springView.getFooterView().setVisibility(View.INVISIBLE);
        } , 1000);
    }

    /**
     * Finishes a jump started by moveToPosition; whichever callback first sees move set clears it,
     * so the correction happens once.
     */
    class RecyclerViewListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (move && newState == RecyclerView.SCROLL_STATE_IDLE && scroll) {
                move = false;
                // n is the target's index among the visible children; if it is out of range
                // nothing scrolls and move stays cleared.
                int n = mViewIndex - mLinearLayoutManager.findFirstVisibleItemPosition();
                if (n >= 0 && n < recyclerView.getChildCount()) {
                    //获取要置顶的项顶部离RecyclerView顶部的距离
                    int top = recyclerView.getChildAt(n).getTop();
                    //最后的移动
                    recyclerView.smoothScrollBy(0, top);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Scrolls at once with scrollBy here, while the idle-state path uses smoothScrollBy.
            super.onScrolled(recyclerView, dx, dy);
            if (move && scroll) {
                move = false;
                int n = mViewIndex - mLinearLayoutManager.findFirstVisibleItemPosition();
                if (n >= 0 && n < recyclerView.getChildCount()) {
                    //获取要置顶的项顶部离RecyclerView顶部的距离
                    int top = recyclerView.getChildAt(n).getTop();
                    //最后的移动
                    recyclerView.scrollBy(0, top);
                }
            }
        }
    }
}
