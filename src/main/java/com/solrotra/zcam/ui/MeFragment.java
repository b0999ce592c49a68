/*
 * Shows the signed-in user's profile page: three counters, a portrait and a grid of that user's
 * media, or else a sign-in prompt, a wait view or an error view in place of the content.
 * updateLayout does the loading on a background thread. It checks the login flag, asks
 * AICloudService for the counts, and loads the media list through DataSource, caching it under the
 * "meList" key with Hawk. When the service is not available it reads that cache instead. Results
 * reach the screen through updateProfile, updateAdapter and the show methods, which run on the UI
 * thread. A refresh starts from onStart, from the tab becoming visible, from the login result and
 * from the reload button.
 */
package com.solrotra.zcam.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.felipecsl.asymmetricgridview.AGVRecyclerViewAdapter;
import com.felipecsl.asymmetricgridview.AsymmetricItem;
import com.felipecsl.asymmetricgridview.AsymmetricRecyclerView;
import com.felipecsl.asymmetricgridview.AsymmetricRecyclerViewAdapter;
import com.makeramen.roundedimageview.RoundedImageView;
import com.orhanobut.hawk.Hawk;
import com.solrotra.zcam.R;
import com.solrotra.zcam.dto.MediaInfo;
import com.solrotra.zcam.service.AICloudService;
import com.solrotra.zcam.ui.me.MeConcernActivity_;
import com.solrotra.zcam.ui.me.MeFansActivity_;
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
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.tab_me_fragment)
public class MeFragment extends Fragment {

    /**
     * Set by updateLayout from the service and reset to zero by showUnlogin; updateProfile only
     * reads them, so they must be assigned before it is called.
     */
    private int shareImageCount = 0;
    private int followersCount = 0;
    private int friendsCount = 0;

    @ViewById
    AsymmetricRecyclerView recyclerView;

    @ViewById
    RelativeLayout networkErrorView;

    @ViewById
    RelativeLayout networkWaitView;

    @ViewById
    RelativeLayout contentView;

    @ViewById
    RoundedImageView imgPortrait;

    @ViewById
    TextView photonum;

    @ViewById
    TextView fansnum;

    @ViewById
    TextView follownum;

    @ViewById
    TextView unlogin;

    /**
     * The same list object is handed to mAdapter, so updateAdapter rebuilds it in place and then
     * sends a notify call to make the grid pick up the change.
     */
    private List<CustomItem> items = new ArrayList<>();
    private RecyclerViewAdapter mAdapter = null;


    @AfterViews
    void initAll() {
        unlogin.setVisibility(View.INVISIBLE);
        mAdapter = new RecyclerViewAdapter(items);
        // Six columns fit the spans set in updateAdapter: a 4-wide tile takes two thirds of a row
        // and a 2-wide tile one third.
        recyclerView.setRequestedColumnCount(6);
        recyclerView.setRequestedHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.recycler_spacing));
        recyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.recycler_padding)));
        // The library adapter wraps mAdapter and places items by their spans, while notify calls
        // still go to mAdapter itself.
        recyclerView.setAdapter(new AsymmetricRecyclerViewAdapter<>(getContext(), recyclerView, mAdapter));
    }

    @Override
    public void onStart() {
        super.onStart();
        updateLayout();
    }

    /**
     * Refreshes when a pager reports this tab as visible, in addition to the refresh in onStart.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            updateLayout();
        }
    }

    /**
     * Each of the four show methods makes exactly one of unlogin, contentView, networkErrorView
     * and networkWaitView visible and hides the other three. The null checks let them run after
     * the view fields have been cleared.
     */
    @UiThread
    void showNormal() {
        if (unlogin != null)
            unlogin.setVisibility(View.INVISIBLE);
        if (contentView != null)
            contentView.setVisibility(View.VISIBLE);
        if (networkErrorView != null)
            networkErrorView.setVisibility(View.INVISIBLE);
        if (networkWaitView != null)
            networkWaitView.setVisibility(View.INVISIBLE);
    }

    /**
     * Besides switching to the sign-in prompt, zeroes the counters and calls updateProfile(null),
     * so the page shows 0, 0, 0 and the default portrait.
     */
    @UiThread
    void showUnlogin() {
        if (unlogin != null)
            unlogin.setVisibility(View.VISIBLE);
        if (contentView != null)
            contentView.setVisibility(View.INVISIBLE);
        if (networkErrorView != null)
            networkErrorView.setVisibility(View.INVISIBLE);
        if (networkWaitView != null)
            networkWaitView.setVisibility(View.INVISIBLE);
        shareImageCount = 0;
        followersCount = 0;
        friendsCount = 0;
        updateProfile(null);
    }

    /**
     * Request code 1008 links the login screen's result back to onActivityResult.
     */
    @Click(R.id.unlogin)
        void loginClick() {
        Intent intent = new Intent(getContext(), LoginActivity_.class);
        startActivityForResult(intent, 1008);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so a cancelled login also triggers a refresh;
        // updateLayout then returns to showUnlogin while the login flag is still false.
        if (requestCode == 1008) {
            updateLayout();
        }
    }

    @UiThread
    void showNetWorkError() {
        if (unlogin != null)
            unlogin.setVisibility(View.INVISIBLE);
        if (contentView != null)
            contentView.setVisibility(View.INVISIBLE);
        if (networkErrorView != null)
            networkErrorView.setVisibility(View.VISIBLE);
        if (networkWaitView != null)
            networkWaitView.setVisibility(View.INVISIBLE);
    }

    @UiThread
    void showNetWorkWait() {
        if (unlogin != null)
            unlogin.setVisibility(View.INVISIBLE);
        if (contentView != null)
            contentView.setVisibility(View.INVISIBLE);
        if (networkErrorView != null)
            networkErrorView.setVisibility(View.INVISIBLE);
        if (networkWaitView != null)
            networkWaitView.setVisibility(View.VISIBLE);
    }

    /**
     * Writes the three counters as text and loads the portrait with Glide. A null headUrl shows
     * the bundled profle drawable; otherwise that drawable is the placeholder while the URL loads.
     */
    @UiThread
    void updateProfile(String headUrl) {
        if (photonum != null)
            photonum.setText(String.valueOf(shareImageCount));
        if (fansnum != null)
            fansnum.setText(String.valueOf(followersCount));
        if (follownum != null)
            follownum.setText(String.valueOf(friendsCount));
        if (imgPortrait != null) {
            if (headUrl != null)
                Glide.with(getContext()).load(headUrl).placeholder(R.drawable.profle).into(imgPortrait);
            else
                Glide.with(getContext()).load(R.drawable.profle).into(imgPortrait);
        }
    }

    @UiThread
    void updateAdapter(List<MediaInfo> mediaInfoList) {
        int size = mediaInfoList.size();
        int oldsize = items.size();
        items.clear();
        for (int i = 0; i < size; i++) {
            int columnSpan = 0;
            int rowSpan = 0;

            // Spans repeat every 12 items. Indices 0 and 8 of each block are 4x4 tiles and the
            // other ten are 2x2. For example, item 12 is 4x4, item 13 is 2x2 and item 20 is 4x4.
            // One block covers 2×16 + 10×4 = 72 cells, which is 12 rows of 6 columns.
            switch (i % 12) {
                case 0:
                    columnSpan = 4;
                    rowSpan = 4;
                    break;
                case 8:
                    columnSpan = 4;
                    rowSpan = 4;
                    break;
                default:
                    columnSpan = 2;
                    rowSpan = 2;
            }

            // The third argument is the item's position in the list.
            CustomItem item = new CustomItem(columnSpan, rowSpan, i);
            item.setMediaid(mediaInfoList.get(i).getMediaid());
            item.setMediaInfo(mediaInfoList.get(i));
            items.add(item);
        }
        // With the same nonzero length, the whole old range is reported removed, then inserted and
        // changed. With 20 old and 20 new items that is remove(0,20), insert(0,20) and
        // change(0,20). Any other length, including an empty old list, falls back to
        // notifyDataSetChanged.
        if (oldsize != 0 && oldsize == items.size()) {
            mAdapter.notifyItemRangeRemoved(0,oldsize);
            mAdapter.notifyItemRangeInserted(0,items.size());
            mAdapter.notifyItemRangeChanged(0,items.size());
        }
        else
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on a worker thread, so screen updates go only through the UI-thread methods it calls.
     */
    @Background
    public void updateLayout() {
        if (ShareProperty.bLogin) {
            List<MediaInfo> mediaInfoList = null;
            boolean isAvailable = AICloudService.getInstance().available();
            if (isAvailable) {
                // The wait view replaces the content only when the grid is empty. On a later
                // refresh the old grid stays on screen while the data loads.
                if (items.isEmpty())
                    showNetWorkWait();
                // The openid from wxUserInfo keys all three counts and the media list.
                String openid=ShareProperty.wxUserInfo.getOpenid();
                shareImageCount = AICloudService.getInstance().getShareImagesCount(openid);
                followersCount = AICloudService.getInstance().getFollowersCount(openid);
                friendsCount = AICloudService.getInstance().getFriendsCount(openid);
                updateProfile(ShareProperty.wxUserInfo.getHeadimgurl());
                DataSource dataSource = new DataSource(openid, 1);
                mediaInfoList = dataSource.get(10000);
                // Saved so that a later refresh without the service can still show this list.
                Hawk.put("meList", mediaInfoList);
            } else {
                // When the service is unavailable, the counters are not refreshed and keep their
                // previous values. With no saved list there is nothing to show, so the error view
                // appears and the grid is left unchanged.
                mediaInfoList = Hawk.get("meList");
                if (mediaInfoList == null) {
                    showNetWorkError();
                    return;
                }
            }
            updateAdapter(mediaInfoList);
            showNormal();
        }
        else
            showUnlogin();
    }

    /**
     * Runs the same refresh again, for example after the error view was shown.
     */
    @Click(R.id.reload)
    void reload() {
        updateLayout();
    }

    @Click(R.id.linearConcern)
    void clicklinearconcern(){
            Intent intent = new Intent(getActivity(), MeConcernActivity_.class);
            startActivity(intent);
    }

    @Click(R.id.linearFans)
    void clicklinearfans(){
        Intent intent = new Intent(getActivity(), MeFansActivity_ .class);
        startActivity(intent);
    }

    /**
     * Each cell inflates custom_item. bind loads the image for the item's mediaid center-cropped
     * with Glide and attaches a PhotoDetailOnClickListener built from the host activity and that
     * item.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private Context context;

        RecyclerViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_item, parent, false));

            context = parent.getContext();
            imageView = (ImageView) itemView.findViewById(R.id.item_img);
        }

        void bind(CustomItem item) {
            String imageUrl = Utils.getImagePath(item.getMediaid());
            Glide.with(context)
                    .load(imageUrl)
                    .asBitmap()
                    .centerCrop()
                    .into(imageView);
            // The listener is replaced on every bind, so a recycled holder always refers to the
            // item it currently shows.
            imageView.setOnClickListener(new PhotoDetailOnClickListener(getActivity(), item));
        }
    }

    /**
     * Reads the fragment's items list by reference; getItem gives the library each item's spans.
     */
    class RecyclerViewAdapter extends AGVRecyclerViewAdapter<RecyclerViewHolder> {
        private final List<CustomItem> items;

        RecyclerViewAdapter(List<CustomItem> items) {
            this.items = items;
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public AsymmetricItem getItem(int position) {
            return items.get(position);
        }

        /**
         * Even positions report type 1 and odd positions type 0. onCreateViewHolder ignores the
         * type, so both use the same layout.
         */
        @Override
        public int getItemViewType(int position) {
            if (position % 2 == 0) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Adds space only below each cell; the horizontal gaps come from setRequestedHorizontalSpacing
     * in initAll.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private final int padding;

        public SpacesItemDecoration(int padding) {
            this.padding = padding;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            outRect.bottom = padding;
        }
    }
}
