/*
 * Shows the users recommended for the user id held by ShareProperty in a pull-to-refresh list,
 * loaded from the cloud service on a background thread. Loading starts when the host marks the
 * fragment visible through setUserVisibleHint, or when reload is clicked. getData then waits for
 * onStart and wires up the list views. It either shows the network-error view, or shows the wait
 * view, fetches the users, refills the adapter's list on the main thread and shows the list. The
 * main-thread methods and the scroll listener share a pending-move flag and a target index, so a
 * jump to a row below the visible area can finish after scrolling.
 */
package com.solrotra.zcam.ui.me;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import com.solrotra.zcam.widget.WrapContentLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.tab_me_recommand_fragment)
public class MeRecommandFragment extends Fragment implements MeConcernRVAdapter.OnItemClickListener, SpringView.OnFreshListener{

	public static final String TAG = "MeRecommandFragment";
	
	/**
	 * True only between onStart and onStop. It is volatile because getData polls it from a
	 * background thread.
	 */
	private volatile boolean isCreated = false;
		
	
	@ViewById
	SpringView springView;
	@ViewById
	RecyclerView recyclerView;
	
	/**
	 * Created in initAll and reused by each initView call and by the scrolling helpers.
	 */
	private WrapContentLinearLayoutManager mLinearLayoutManager;
	/**
	 * Position targeted by the last move; the scroll listener reads it to finish a deferred jump.
	 */
	private int mViewIndex = 0;
	/**
	 * Set when moveToPosition could only bring the target into view. The next scroll callback
	 * clears it and aligns the row.
	 */
	private boolean move = false;
	private boolean scroll = true;

	private MeConcernRVAdapter mAdapter;

	/**
	 * The list handed to the adapter; updateAdapter refills it in place on the main thread.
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
		mLinearLayoutManager = new WrapContentLinearLayoutManager(getActivity());
		
		mAdapter = new MeConcernRVAdapter(items);
		mAdapter.addOnItemClickListener(this);
	}

	@UiThread
	public void initView() {
		if (springView != null) {
			springView.setHeader(new DefaultHeader(getActivity()));
			springView.setFooter(new DefaultFooter(getActivity()));
			// Header and footer start hidden, and the refresh and load-more callbacks hide them
			// again once they finish.
			springView.getHeaderView().setVisibility(View.INVISIBLE);
			springView.getFooterView().setVisibility(View.INVISIBLE);
			springView.setListener(this);
		}
		if (recyclerView != null) {
			recyclerView.setLayoutManager(mLinearLayoutManager);
            recyclerView.setAdapter(mAdapter);
            // initView runs on each fetch, so previous listeners are dropped first. Otherwise
            // every fetch would add one more listener acting on a deferred move.
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(new RecyclerViewListener());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts no fetch itself; it only releases a getData call that is already waiting.
		isCreated = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		isCreated = false;
	}

	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            updateLayout();
        }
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
		if (networkWaitView != null) {
			networkWaitView.setVisibility(RelativeLayout.VISIBLE);
			
		}
	}

	public void updateLayout() {
		getData();
	}

	@Background
	void getData() {
		// 等待UI加载结束
		while (!isCreated) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Log.d(TAG, "Interrupted!", e);
				Thread.currentThread().interrupt();
			}
		}

		// UI加载完毕后，初始化View
		this.initView();	
		
		boolean netWorkStatus = AICloudService.getInstance().available();
		if (netWorkStatus) {
			showNetWorkWait();
			// The fetch runs synchronously on this background thread; only the view updates go to
			// the main thread.
			WeakReference<List<UserInfoDTO>> userInfoDTOList = new WeakReference<List<UserInfoDTO>>(
					loaded = AICloudService.getInstance().getRecomendUsers(ShareProperty.getUserid()));

			updateAdapter(userInfoDTOList);
			showNormal();
		} else {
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

	/**
	 * Called from the background thread in getData. The refill is handed to the host activity's
	 * main thread, because items backs the adapter.
	 */
	void updateAdapter(final WeakReference<List<UserInfoDTO>> userinfolist) {
		Context context = getContext();
		if (context == null) return; // detached while the list was fetched
		((Activity)context).runOnUiThread(() -> {
			if (userinfolist.get() == null) return; // the service returned no list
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
			// Each user gets a fresh entry with four copied fields, so five users give five rows.
			// The whole list is then redrawn.
			mAdapter.notifyDataSetChanged();
		});
	}

	@Click(R.id.network_reloadView)
	void reload() {
		this.updateLayout();
	}

	@Click(R.id.bv_me_fans_head_layout_iv_return_layout)
	void clickBack() {
		// Passes the click to the host activity's back handling.
		getActivity().onBackPressed();
	}

	/**
	 * Values of n outside the adapter's range are ignored, so move(0) on an empty list does
	 * nothing.
	 */
	private void move(int n) {
		if (n >= 0 && n < mAdapter.getItemCount()) {
			mViewIndex = n;
			// 暂停当前正在滑动的RecyclerView
			recyclerView.stopScroll();
			moveToPosition(n);
		}
	}

	/**
	 * There are three cases. At or above the first visible row, scrollToPosition puts n at the
	 * top. Within the visible rows, for example first 2, last 7, n 4, child 2's top offset is
	 * scrolled away. Below the last visible row, scrollToPosition only brings n on screen, so move
	 * is set for the scroll listener to finish.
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
	 * Completes a deferred move. The first callback that sees move set clears it and scrolls the
	 * target row's top to the top of the list: smoothly once scrolling is idle, at once from
	 * onScrolled. A row that is not laid out is skipped.
	 */
	class RecyclerViewListener extends RecyclerView.OnScrollListener {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			// 当滑动停止的时候可以接收滑动
			if (move && newState == RecyclerView.SCROLL_STATE_IDLE && scroll) {
				move = false;
				// Example: target 15 with first visible row 10 is child 5.
				int n = mViewIndex - mLinearLayoutManager.findFirstVisibleItemPosition();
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
				int n = mViewIndex - mLinearLayoutManager.findFirstVisibleItemPosition();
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
		// Runs on the main thread one second later, whatever getNewData did by then. It closes the
		// refresh state, hides the header and footer and returns to the top.
		new Handler().postDelayed(() -> {
			if (springView == null) return; // the view has been destroyed meanwhile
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
			if (springView == null) return; // the view has been destroyed meanwhile
			springView.onFinishFreshAndLoad();
			springView.getHeaderView().setVisibility(View.INVISIBLE);
			springView.getFooterView().setVisibility(View.INVISIBLE);
		}, 1000);
	}
}
