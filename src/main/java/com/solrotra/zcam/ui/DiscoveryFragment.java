/*
 * Shows a discovery tab with a banner carousel above a six-column asymmetric photo grid, inside a
 * pull-to-refresh container, and separate wait and error panels that the show methods switch
 * between. Loading runs on background threads in updateLayout, updateBanner, getNewData and
 * getMoreData. Each checks AICloudService availability, then either fetches from the service or
 * falls back to lists cached in Hawk, and hands the result to UI-thread methods such as
 * updateAdapter, initBannerView and the show methods. The items list belongs to the fragment and
 * RecyclerViewAdapter holds the same reference, so updateAdapter refills it in place. dataSource
 * exists only after an online updateLayout, so refresh and load-more do nothing before that.
 */
package com.solrotra.zcam.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.felipecsl.asymmetricgridview.AGVRecyclerViewAdapter;
import com.felipecsl.asymmetricgridview.AsymmetricItem;
import com.felipecsl.asymmetricgridview.AsymmetricRecyclerView;
import com.felipecsl.asymmetricgridview.AsymmetricRecyclerViewAdapter;
import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.container.DefaultHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.orhanobut.hawk.Hawk;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.solrotra.zcam.R;
import com.solrotra.zcam.dto.BannerInfo;
import com.solrotra.zcam.dto.MediaInfo;
import com.solrotra.zcam.service.AICloudService;
import com.solrotra.zcam.utils.DataSource;
import com.solrotra.zcam.utils.GlideImageLoader;
import com.solrotra.zcam.utils.ShareProperty;
import com.solrotra.zcam.utils.ToastUtil;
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

@EFragment(R.layout.tab_discovery_fragment)
public class DiscoveryFragment extends Fragment implements OnBannerListener, SpringView.OnFreshListener {

    @ViewById
    Banner banner;

    @ViewById
    AsymmetricRecyclerView recyclerView;

    @ViewById
    RelativeLayout networkErrorView;

    @ViewById
    RelativeLayout networkWaitView;

    @ViewById
    RelativeLayout contentView;

    @ViewById
    SpringView springView;

    /**
     * Created once and kept when the view is recreated, so a rebuilt grid is bound to the same
     * items list and shows the already loaded content.
     */
    private RecyclerViewAdapter mAdapter;
    public static final String TAG = "DiscoveryFragment";

    /**
     * Hawk key for the last banner list fetched online, read back when the service is unavailable.
     */
    public static final String BANNERLIST = "bannerList";


    private List<BannerInfo> mBannerList = null;

    /**
     * The same list object the adapter reads, changed only on the UI thread by updateAdapter.
     */
    private List<CustomItem> items = new ArrayList<CustomItem>();
    /**
     * Null until updateLayout runs with the service available; getNewData and getMoreData skip
     * silently while it is null.
     */
    private DataSource dataSource = null;

    @AfterViews
    void initAll() {
        // Content and error panels stay hidden until updateLayout picks a state through one of the
        // show methods.
        this.contentView.setVisibility(View.INVISIBLE);
        this.networkErrorView.setVisibility(View.INVISIBLE);

        // Reusing the adapter means a recreated view shows the existing items without waiting for
        // a new fetch.
        if (mAdapter == null) {
            mAdapter = new RecyclerViewAdapter(items);
        }

        // Six columns fit the spans chosen in updateAdapter: a 4-wide tile plus one 2-wide tile,
        // or three 2-wide tiles, per row.
        recyclerView.setRequestedColumnCount(6);
        recyclerView.setRequestedHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.recycler_spacing));
        // This decoration adds only bottom spacing under each tile; horizontal gaps come from the
        // previous line.
        recyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.recycler_padding)));
        recyclerView.setAdapter(new AsymmetricRecyclerViewAdapter(getContext(), recyclerView, mAdapter));

        // The fragment itself receives the pull-down (onRefresh) and pull-up (onLoadmore)
        // callbacks.
        springView.setListener(this);
        springView.setHeader(new DefaultHeader(getContext()));
        springView.setFooter(new DefaultFooter(getContext()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The banner is reloaded on every start, separately from the grid.
        updateBanner();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both onResume and a visible user hint call updateLayout, so in a pager two background
        // loads can be queued back to back.
        updateLayout();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            updateLayout();
        }
    }

    /**
     * Every view is checked for null because onDestroyView in the subclass clears these fields,
     * and this posted call may run afterwards.
     */
    @UiThread
    void showNormal() {
        if (this.contentView != null) this.contentView.setVisibility(View.VISIBLE);
        if (this.networkErrorView != null) this.networkErrorView.setVisibility(View.INVISIBLE);
        if (this.networkWaitView != null) this.networkWaitView.setVisibility(View.INVISIBLE);
        if (this.springView != null) {
            springView.setVisibility(View.VISIBLE);
        }
    }

    @UiThread
    void showNetWorkError() {
        if (this.contentView != null) this.contentView.setVisibility(View.INVISIBLE);
        if (this.networkErrorView != null) this.networkErrorView.setVisibility(View.VISIBLE);
        if (this.networkWaitView != null) this.networkWaitView.setVisibility(View.INVISIBLE);
        if (this.springView != null) this.springView.setVisibility(View.INVISIBLE);
    }

    @UiThread
    void showNetWorkWait() {
        if (this.contentView != null) this.contentView.setVisibility(View.INVISIBLE);
        if (this.networkErrorView != null) this.networkErrorView.setVisibility(View.INVISIBLE);
        if (this.networkWaitView != null) this.networkWaitView.setVisibility(View.VISIBLE);
        if (this.springView != null) this.springView.setVisibility(View.INVISIBLE);
    }

    @Background
    void getMoreData() {
        if (dataSource != null) {
            List<MediaInfo> mediaInfoList = dataSource.getMore();
            updateAdapter(mediaInfoList);
        }
    }

    @Background
    void getNewData() {
        if (dataSource != null) {
            List<MediaInfo> mediaInfoList = dataSource.getNew();
            updateAdapter(mediaInfoList);
        }
    }

    @UiThread
    void updateAdapter(List<MediaInfo> mediaInfoList) {
        // A null or empty result leaves the current grid untouched, so an empty or failed fetch
        // never clears what is shown.
        if (mediaInfoList != null && !mediaInfoList.isEmpty()) {
            int length = mediaInfoList.size();
            List<CustomItem> newItems = new ArrayList<CustomItem>();
            for (int i = 0; i < length; i++) {
                // Sizes repeat every 12 items: positions 0 and 8 of each cycle are 4x4 tiles and
                // the other ten are 2x2; for example i = 20 gives mode 8 and a large tile, i = 13
                // gives mode 1 and a small one.
                int mode = i % 12;
                int rowSpan;
                int columsSpan;
                if (mode == 0 || mode == 8) {
                    rowSpan = 4;
                    columsSpan = 4;
                } else {
                    rowSpan = 2;
                    columsSpan = 2;
                }
                final CustomItem item = new CustomItem(columsSpan, rowSpan, i);
                item.setMediaInfo(mediaInfoList.get(i));
                item.setUserinfo(mediaInfoList.get(i).getUserinfo());
                newItems.add(item);
            }
            // The list is replaced, not appended to, so after getMoreData the grid shows only the
            // batch that getMore returned.
            this.items.clear();
            this.items.addAll(newItems);
            mAdapter.notifyDataSetChanged();
        }
    }


    @Background
    public void updateBanner() {
        // Online, the banner list is fetched and cached; offline, the cached list is used and may
        // be null, in which case initBannerView starts the banner with no images.
        boolean available = AICloudService.getInstance().available();
        if (available) {
            mBannerList = AICloudService.getInstance().getBannerList();
            Hawk.put(BANNERLIST, mBannerList);
        } else {
            mBannerList = Hawk.get(BANNERLIST);
        }
        // Posted to the UI thread, since this method runs on a background thread.
        initBannerView();
    }

    @Background
    public void updateLayout() {
        boolean available = AICloudService.getInstance().available();
        List<MediaInfo> discoveryList;
        if (available) {
            // The wait panel appears only while the grid is empty, so later reloads keep the
            // current content visible.
            if (this.items.isEmpty()) {//首次启动的时候才显示等待页面
                showNetWorkWait();
            }
            mBannerList = AICloudService.getInstance().getBannerList();
            Hawk.put(BANNERLIST, mBannerList);
            // Each online load replaces dataSource, and later refresh and load-more calls use the
            // new one.
            dataSource = new DataSource(ShareProperty.getUserid(), 0);
            discoveryList = dataSource.get(24);
            // Cached so an offline start can still fill the grid.
            Hawk.put("discoveryList", discoveryList);
        } else {
            toastNetworkError();
            mBannerList = Hawk.get(BANNERLIST);
            discoveryList = Hawk.get("discoveryList");
            // The error page appears only when both caches are missing; if only one exists,
            // updateAdapter ignores a null list and the normal view is still shown.
            if (mBannerList == null && discoveryList == null) {
                //没有缓存数据则显示网络错误页面
                showNetWorkError();
                return;
            }
        }
        // Both calls are posted to the UI thread in this order, so the grid is filled before the
        // content panel becomes visible.
        updateAdapter(discoveryList);
        showNormal();
    }

    @UiThread
    void toastNetworkError() {
        if (getContext() == null) return; // the screen has been closed meanwhile
        ToastUtil.showShort(getContext(), "网络连接异常，无法获取数据");
    }

    @UiThread
    void initBannerView() {
        // The banner is null once the view has been destroyed, and the call then does nothing.
        if (this.banner != null) {
//设置图片加载器
            this.banner.setImageLoader(new GlideImageLoader());
//设置图片集合
            List<String> titles = new ArrayList<String>();
            List<String> images = new ArrayList<String>();
            int i = 0;
            if (mBannerList != null) {
                for (BannerInfo t : mBannerList
                        ) {
                    i++;
                    // The images follow the order of mBannerList, which OnBannerClick relies on
                    // when it maps a position back to an entry.
                    images.add(t.getPhotourl());
                    titles.add("这是第" + i + "页");
                }
            }
            this.banner.setImages(images);
            this.banner.setOnBannerListener(this);
            this.banner.start();
        }
    }

    @Override
    public void OnBannerClick(int position) {
        Intent intent = new Intent(getActivity(), WebviewActivity_.class);
        // The article URL of the tapped entry is passed under the "url" extra to the web view
        // activity.
        intent.putExtra("url", mBannerList.get(position).getArticleurl());
        startActivity(intent);
    }

    @Click(R.id.reload)
    void reload() {
        // The retry control on the error page runs the full load again, including the wait-panel
        // logic.
        updateLayout();
    }


    @Override
    public void onRefresh() {
        // The fetch runs in the background, while the spinner is closed after a fixed second
        // whether or not the fetch has finished.
        getNewData();
        new Handler().postDelayed(() -> {
            if (springView == null) return; // the view has been destroyed meanwhile
            springView.onFinishFreshAndLoad();
            // Header and footer are hidden again after the pull animation ends.
            springView.getHeaderView().setVisibility(View.INVISIBLE);
            springView.getFooterView().setVisibility(View.INVISIBLE);
        }, 1000);
    }

    @Override
    public void onLoadmore() {
        // Same timing as onRefresh: the footer closes after one second, independent of getMore.
        getMoreData();
        new Handler().postDelayed(() -> {
            if (springView == null) return; // the view has been destroyed meanwhile
            springView.onFinishFreshAndLoad();
            springView.getHeaderView().setVisibility(View.INVISIBLE);
            springView.getFooterView().setVisibility(View.INVISIBLE);
        }, 1000);
    }


    /**
     * Adds space below each grid tile and nothing on the other sides.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private final int padding;

        public SpacesItemDecoration(int padding) {
            this.padding = padding;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            outRect.bottom = this.padding;
        }
    }

    /**
     * Holds one tile image; the context is taken from the parent so Glide is tied to the list's
     * context.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private Context context;

        RecyclerViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.custom_item, parent, false)
            );
            context = parent.getContext();
            imageView = (ImageView) itemView.findViewById(R.id.item_img);

        }

        void bind(CustomItem item) {
            // The URL is built from the item's media id; Glide loads it as a bitmap,
            // center-cropped, and shows a solid colour while loading.
            final String imageUrl = Utils.getImagePath(item.getMediaid());
            Glide.with(context)
                    .load(imageUrl)
                    .asBitmap()
                    .placeholder(R.color.loadding_img_bg)
                    .centerCrop()
                    .into(imageView);
            // The listener is created again on every bind, so a recycled view opens the item it
            // currently shows.
            imageView.setOnClickListener(new PhotoDetailOnClickListener(getActivity(), item));
        }
    }

    /**
     * Reads the fragment's items list directly, so changes from updateAdapter appear after
     * notifyDataSetChanged.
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
            return this.items.size();
        }

        @Override
        public AsymmetricItem getItem(int position) {
            // Returned as an AsymmetricItem so the grid wrapper can read each tile's spans.
            return this.items.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Even positions report type 1 and odd ones type 0, but onCreateViewHolder ignores the
            // type and inflates the same layout for both.
            return (position % 2 == 0) ? 1 : 0;
        }
    }
}
