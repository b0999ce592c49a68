/*
 * Shows the followers of the user id held by ShareProperty in a pull-to-refresh list, fetched from
 * the cloud service on a background thread. onStart marks the activity started and calls getData,
 * which waits for that flag and wires up the list views on the main thread. If the service is
 * unavailable it shows the network-error view. Otherwise it shows the wait view, fetches the
 * followers, refills the adapter's list on the main thread and shows the list again. The
 * main-thread methods and the scroll listener share a pending-move flag and a target index, so a
 * jump to a row below the visible area can finish after the scroll.
 */
package com.solrotra.zcam.ui.me;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_mefans)
public class MeFansActivity extends FragmentActivity implements MeConcernRVAdapter.OnItemClickListener, SpringView.OnFreshListener {
	public static final String TAG = "MeFansActivity";
	
	/**
	 * True only between onStart and onStop. It is volatile because getData polls it from a
	 * background thread.
	 */
	private volatile boolean isCreated = false;

	@ViewById
	SpringView springView;
	@ViewById
	RecyclerView recyclerView;
	@ViewById
	TextView title;

	/**
	 * Created in initAll and reused by every initView call and by the scrolling helpers.
	 */
	private LinearLayoutManager mLinearLayoutManager;
	/**
	 * Adapter position targeted by the last move call; the scroll listener reads it to finish a
	 * deferred jump.
	 */
	private int mIndex = 0;
	/**
	 * Set when moveToPosition could only bring the target on screen, not to the top. The next
	 * scroll callback clears it and aligns the row.
	 */
	private boolean move = false;
	private boolean scroll = true;

	private MeConcernRVAdapter mAdapter;

	/**
	 * The same list object is handed to the adapter and refilled in place by updateAdapter on the
	 * main thread.
	 */
	private List<UserInfoDTO> items = new ArrayList<UserInfoDTO>();
	// Holds the last fetched list: the weak reference alone lets it be collected before updateAdapter runs.
	private List<UserInfoDTO> loaded;

	@ViewById
	RelativeLayout networkErrorView;

	@ViewById
	RelativeLayout networkWaitView;

	@AfterViews
	void initAll() {
		title.setText("粉丝");
		mLinearLayoutManager = new LinearLayoutManager(this);
		mAdapter = new MeConcernRVAdapter(items);
		mAdapter.addOnItemClickListener(this);
	}

	@UiThread
	public void initView() {
		if (springView != null) {
			springView.setHeader(new DefaultHeader(this));
			springView.setFooter(new DefaultFooter(this));
			springView.setListener(this);
		}
		if (recyclerView != null) {
			recyclerView.setLayoutManager(mLinearLayoutManager);
			recyclerView.setAdapter(mAdapter);
			// initView runs on every fetch (each onStart and reload), so earlier listeners are
			// removed first. Otherwise each fetch would add one more listener acting on the same
			// deferred move.
			recyclerView.clearOnScrollListeners();
			recyclerView.addOnScrollListener(new RecyclerViewListener());
		}
	}

	@Override
    public void onStart() {
        super.onStart();
        // Set before updateLayout, so the wait loop in getData ends at once. Each return to the
        // activity fetches the list again.
        isCreated = true;
        
       this.updateLayout();
    }

    @Override
    public void onStop() {
        super.onStop();
        isCreated = false;
    }
	
	@UiThread
	void showNormal() {
		if (springView != null)
			springView.setVisibility(View.VISIBLE);
		if (networkErrorView != null)
			networkErrorView.setVisibility(RelativeLayout.INVISIBLE);
		if (networkWaitView != null)
			networkWaitView.setVisibility(RelativeLayout.INVISIBLE);
	}

	@UiThread
	void showNetWorkError() {
		if (springView != null)
			springView.setVisibility(View.INVISIBLE);
		if (networkErrorView != null)
			networkErrorView.setVisibility(RelativeLayout.VISIBLE);
		if (networkWaitView != null)
			networkWaitView.setVisibility(RelativeLayout.INVISIBLE);
	}

	@UiThread
	void showNetWorkWait() {
		if (springView != null)
			springView.setVisibility(View.INVISIBLE);
		if (networkErrorView != null)
			networkErrorView.setVisibility(RelativeLayout.INVISIBLE);
		if (networkWaitView != null)
			networkWaitView.setVisibility(RelativeLayout.VISIBLE);
	}

	public void updateLayout() {
		getData();
	}

	@Background
	void getData() {
		//等待UI加载结束
				while (!isCreated){
					try {
		                Thread.sleep(10);
		            } catch (InterruptedException e) {
		                Log.d(TAG, "Interrupted!", e);
		                Thread.currentThread().interrupt();
		            }
				}
				
				//UI加载完毕后，初始化View
				this.initView();
		
				boolean netWorkStatus = AICloudService.getInstance().available();
				if(netWorkStatus){
					// The view updates are posted to the main thread, while the follower fetch
					// below blocks this background thread.
					showNetWorkWait();
					WeakReference<List<UserInfoDTO>> userInfoDTOList = new WeakReference<List<UserInfoDTO>>(loaded = AICloudService
									.getInstance().getFollowers(ShareProperty.getUserid()));
	
					updateAdapter(userInfoDTOList);
					showNormal();
				}else{
					showNetWorkError();
				}
	}
	
	@Background
	void getMoreData() {
		Log.d(TAG, "getMoreData");
	}

	@Background
	void getNewData() {
		Log.d(TAG, "getNewData");
	}

	@UiThread
	void updateAdapter(WeakReference<List<UserInfoDTO>> userinfolist) {
		// Rebuilds the shared list from copies of four fields. An empty result leaves the list
		// empty; no list from the service leaves it as it is.
		if (userinfolist.get() == null) return;
		items.clear();
		for (int i = 0; i < userinfolist.get().size(); i++) {
			UserInfoDTO userinfoInJSON = userinfolist.get().get(i);
			UserInfoDTO userinfo = new UserInfoDTO();
			userinfo.setUserid(userinfoInJSON.getUserid());
			userinfo.setHeadimgurl(userinfoInJSON.getHeadimgurl());
			userinfo.setNickname(userinfoInJSON.getNickname());
			userinfo.setRelationship(userinfoInJSON.getRelationship());
			items.add(userinfo);
		}
		// Redraws every row, since the whole list was replaced; for example, three followers
		// returned give three rows.
		mAdapter.notifyDataSetChanged();
	}

	@Click(R.id.network_reloadView)
	void reload() {
		this.updateLayout();
	}

	@Click(R.id.bv_me_fans_head_layout_iv_return_layout)
	void clickBack() {
		onBackPressed();
	}

	/**
	 * Values of n outside the adapter's range are ignored, so move(0) on an empty list does
	 * nothing.
	 */
	private void move(int n) {
		if (n >= 0 && n < mAdapter.getItemCount()) {
			mIndex = n;
			// 暂停当前正在滑动的RecyclerView
			recyclerView.stopScroll();
			moveToPosition(n);
		}
	}

	/**
	 * There are three cases, by where n lies. At or above the first visible row, scrollToPosition
	 * puts it at the top. Inside the visible rows, for example first 3, last 8, n 5, child 2's top
	 * offset is scrolled away so row 5 lands at the top. Below the last visible row,
	 * scrollToPosition only brings it on screen, so move is set and the scroll listener finishes
	 * the alignment.
	 */
	private void moveToPosition(int n) {
		int firstItem = mLinearLayoutManager.findFirstVisibleItemPosition();
		int lastItem = mLinearLayoutManager.findLastVisibleItemPosition();
		if (n <= firstItem) {
			recyclerView.scrollToPosition(n);
		} else if (n <= lastItem) {
			int top = recyclerView.getChildAt(n - firstItem).getTop();
			recyclerView.scrollBy(0, top);
		} else {
			recyclerView.scrollToPosition(n);
			move = true;
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		Log.d(TAG, "onItemClick");
	}

	/**
	 * Completes a deferred move. The first callback that finds move set clears it and scrolls the
	 * target row's top edge to the top of the list: smoothly once scrolling is idle, at once from
	 * onScrolled. A target row that is not laid out is skipped.
	 */
	class RecyclerViewListener extends RecyclerView.OnScrollListener {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			// 当滑动停止的时候可以接收滑动
			if (move && newState == RecyclerView.SCROLL_STATE_IDLE && scroll) {
				move = false;
				// Example: mIndex 20 with first visible row 14 gives child 6.
				int n = mIndex - mLinearLayoutManager.findFirstVisibleItemPosition();
				if (n >= 0 && n < recyclerView.getChildCount()) {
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
				int n = mIndex - mLinearLayoutManager.findFirstVisibleItemPosition();
				if (n >= 0 && n < recyclerView.getChildCount()) {
					int top = recyclerView.getChildAt(n).getTop();
					recyclerView.scrollBy(0, top);
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		getNewData();
		// The Handler runs on the main thread. One second later it closes the refresh state, hides
		// the header and footer and returns to the top, whatever getNewData has done by then.
		new Handler().postDelayed(() -> {
			springView.onFinishFreshAndLoad();
			springView.getHeaderView().setVisibility(View.INVISIBLE);
			springView.getFooterView().setVisibility(View.INVISIBLE);
			// 返回顶部
			move(0);
		}, 1000);
	}

	@Override
	public void onLoadmore() {
		getMoreData();
		// Closes the load-more state after the same one-second delay, without moving the list.
		new Handler().postDelayed(() -> {
			springView.onFinishFreshAndLoad();
			springView.getHeaderView().setVisibility(View.INVISIBLE);
			springView.getFooterView().setVisibility(View.INVISIBLE);
		}, 1000);
	}
}
