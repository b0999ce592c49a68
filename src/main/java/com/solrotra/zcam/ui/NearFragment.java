/*
 * Shows a map centred on the device's location, with nearby shared photos below it grouped by the
 * user who shared them. GPSService reports each fix through onMyLocationChanged, which moves the
 * marker and camera and then starts a background fetch of nearby images. The images come from
 * AICloudService, or from the Hawk cache when the cloud is unavailable. The result is grouped into
 * NearItemVO rows off the main thread and swapped into the adapter's list on the UI thread.
 * showNormal, showNetWorkWait and showNetWorkError switch between the list, a waiting view and an
 * error view, and both pull gestures simply refetch.
 */
package com.solrotra.zcam.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.container.DefaultHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.orhanobut.hawk.Hawk;
import com.solrotra.zcam.R;
import com.solrotra.zcam.dto.MediaInfo;
import com.solrotra.zcam.dto.NearItemVO;
import com.solrotra.zcam.dto.UserInfoDTO;
import com.solrotra.zcam.service.AICloudService;
import com.solrotra.zcam.service.GPSService;
import com.solrotra.zcam.service.GPSService_;
import com.solrotra.zcam.utils.ShareProperty;
import com.solrotra.zcam.widget.NearAdapter;
import com.solrotra.zcam.widget.WrapContentLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public class NearFragment extends Fragment implements GPSService.OnMyLocationChanged, SpringView.OnFreshListener {

    public static final String TAG = "NearFragment";
    public static final int POSITION = 0;
    private AMap aMap;
    private MapView mapView;
    private View mapLayout;
    private GPSService mGPSService = null;
    /**
     * Last longitude and latitude, written on each fix and read by the background fetch. Both stay
     * 0.0 until the first fix arrives.
     */
    double mLoclong;
    double mLoclat;

    private TextView mLocationName;
    private TextView mLocationNum;
    private NearAdapter mAdapter;
    private RelativeLayout networkErrorView;
    private RelativeLayout networkWaitView;
    /**
     * Single shared instance handed out by newInstance and released in onDestroy.
     */
    private static NearFragment fragment = null;//Fragment Object

    /**
     * Current location marker. It is removed before a new one is added, so at most one shows.
     */
    private Marker marker = null;

    /**
     * Total number of photos across all groups, not the number of rows. It is set on the
     * background thread and displayed by updateAdapterUITread.
     */
    private Integer nPhotoNum = 0;
    /**
     * NearAdapter holds this same list by reference. It is changed only inside
     * updateAdapterUITread on the UI thread.
     */
    private List<NearItemVO> items = new ArrayList<>();

    public NearFragment() {
    }

    /**
     * When this tab becomes visible, asks for a fresh fix. mGPSService is set only in
     * onCreateView, so nothing is requested before the first view exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {//tab selected
            Log.d(TAG, "NearFragment");
            if (mGPSService != null) mGPSService.getGPS();
        }

    }
    /**
     * Synchronized so concurrent callers get the same instance. After onDestroy clears it, the
     * next call builds a new one.
     */
    public static synchronized Fragment newInstance() {
        if(fragment == null){
            fragment = new NearFragment();
        }
        return fragment;
    }

    private SpringView springView;

    /**
     * Inflates the layout only once and reuses it while the fragment lives. A reused view is first
     * detached from its old parent, because an Android View may have only one parent. Both paths
     * then register with GPSService again and request a fix.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(mapLayout == null)
        {
            Log.d(TAG, "MF onCreateView() null");
            mapLayout = inflater.inflate(R.layout.tab_near_fragment, null);

            mLocationName = (TextView) mapLayout.findViewById(R.id.location_name);
            mLocationNum = (TextView) mapLayout.findViewById(R.id.location_num);
            mLocationNum.setText("附近有 " + nPhotoNum + " 张酷图");

            //List
            RecyclerView recyclerView = (RecyclerView) mapLayout.findViewById(R.id.recyclerView);
            springView = (SpringView) mapLayout.findViewById(R.id.springView);
            networkErrorView = (RelativeLayout) mapLayout.findViewById(R.id.networkErrorView);
            networkWaitView = (RelativeLayout) mapLayout.findViewById(R.id.networkWaitView);

            mAdapter = new NearAdapter(items);
            WrapContentLinearLayoutManager mLinearLayoutManager = new WrapContentLinearLayoutManager(getActivity());
            if (springView != null) {
                springView.setHeader(new DefaultHeader(getActivity()));
                springView.setFooter(new DefaultFooter(getActivity()));
                springView.setListener(this);
                // Header and footer start hidden, and showNormal hides them again after each load.
                springView.getHeaderView().setVisibility(View.INVISIBLE);
                springView.getFooterView().setVisibility(View.INVISIBLE);
            }
            if (recyclerView != null) {
                recyclerView.setLayoutManager(mLinearLayoutManager);
                recyclerView.setAdapter(mAdapter);
            }

            //GPS
            mapView = (MapView) mapLayout.findViewById(R.id.map);
            // The map view needs the host's lifecycle calls. This onCreate is matched by the
            // forwarding in onResume, onPause, onSaveInstanceState and onDestroy below.
            mapView.onCreate(savedInstanceState);
            if (aMap == null) {
                aMap = mapView.getMap();
            }

        }
        else{
            if (mapLayout.getParent() != null)
            {
                ((ViewGroup) mapLayout.getParent()).removeView(mapLayout);
            }
        }


        mGPSService = GPSService_.getInstance_(getActivity());
        mGPSService.setMonMyLocationChanged(this);
        mGPSService.getGPS();

        return mapLayout;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "mf onResume");
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "mf onPause");
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "mf onSaveInstanceState");
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "mf onDestroy");
        super.onDestroy();
        mapView.onDestroy();
        // A destroyed map is not shown again: a later view is inflated afresh, and the process-wide
        // instance is let go with its views.
        mapLayout = null;
        aMap = null;
        if (fragment == this) fragment = null;
    }

    /**
     * On the permission error code, asks for coarse location with request code 1 if it is not
     * granted, and shows a notice. On any other code, the coordinates are taken as the new
     * position: the marker and camera move there and nearby photos are refetched.
     */
    @Override
    public void onMyLocationChanged(AMapLocation loc) {

        int code = loc.getErrorCode();
        if(code == AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION)
        {
            if (ContextCompat.checkSelfPermission(getActivity(),  Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
            mLocationName.setText("没有定位权限");
        }
        else
        {
            mLoclong = loc.getLongitude();
            mLoclat = loc.getLatitude();
            mLocationName.setText(loc.getAddress());

            LatLng latLng = new LatLng(mLoclat,mLoclong);
            if(marker != null)
            {
                marker.remove();
            }
            marker = aMap.addMarker(new MarkerOptions().position(latLng).title(loc.getCity()).snippet("DefaultMarker"));

            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(mLoclat,mLoclong),
                    18,0,30));
            aMap.moveCamera(cameraUpdate);

            getData();

        }

    }


    // 开启线程：从后台获取网络照片数据，添加到图片，展示图片
    void getData(){

        // Hands the fetch to the AndroidAnnotations background executor, with no delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                getDataBackgroud();
            }
        });
    }
    /**
     * Runs off the main thread. When the cloud is available, it shows the waiting view only if no
     * rows are shown yet. It then fetches by user id and the current coordinates and caches the
     * result in Hawk under "nearList". Otherwise it falls back to that cached list. A null result
     * from either source shows the error view and leaves the rows as they were.
     */
    void getDataBackgroud(){
        boolean isAvailable = AICloudService.getInstance().available();

        WeakReference<List<MediaInfo>> mediaInfoList;
        if(isAvailable) {
            if (items.isEmpty())
            {
                showNetWorkWait();
            }

            List<MediaInfo> nearList = AICloudService.getInstance().getNearbyShareImages(ShareProperty.getUserid(),mLoclat,mLoclong);
            mediaInfoList = new WeakReference<>(nearList);

            // 更新数据
            if(mediaInfoList.get() == null){
                showNetWorkError();
                return;
            }

            Hawk.put("nearList", nearList);
        }
        else
        {
            List<MediaInfo> nearList =  Hawk.get("nearList");

            mediaInfoList = new WeakReference<>(nearList);
            // 更新数据
            if(mediaInfoList.get() == null){
                showNetWorkError();
                return;
            }
        }

        // Grouped into a list of its own here; the adapter's list is swapped on the main thread.
        List<NearItemVO> nearItems = new ArrayList<>();
        // Groups images by the sharer's user id, keeping the order in which users are first seen.
        // For example, images from users A, B, A give two rows: A with two images, B with one, and
        // a count of 3. Each image does a linear search over the rows built so far.
        nPhotoNum = mediaInfoList.get().size();
        for(int i=0;i<mediaInfoList.get().size();i++) {
            MediaInfo tMediaInfo = mediaInfoList.get().get(i);
            UserInfoDTO tUserinfo = tMediaInfo.getUserinfo();

            boolean bHas = false;
            for(int j=0;j<nearItems.size();j++) {
                UserInfoDTO tHasUserinfo = nearItems.get(j).getmUserInfoDTO();
                if((tUserinfo.getUserid()).equals(tHasUserinfo.getUserid()))
                {
                    nearItems.get(j).addMediaInfo(tMediaInfo);
                    bHas = true;
                    break;
                }
            }

            if(!bHas)
            {
                NearItemVO tNearItemVO = new NearItemVO();
                tNearItemVO.setmUserInfoDTO(tUserinfo);
                tNearItemVO.addMediaInfo(tMediaInfo);

                nearItems.add(tNearItemVO);
            }
        }

        updateAdapter(nearItems);
    }
    /**
     * Posts the swap to the UI thread, because the shared list and the views are touched only
     * there.
     */
    void updateAdapter(List<NearItemVO> nearItemVOList){
        UiThreadExecutor.runTask("", () -> updateAdapterUITread(nearItemVOList), 0L);
    }
    /**
     * Replaces the rows in place so the adapter's list reference stays valid, then updates the
     * count label and shows the list.
     */
    void updateAdapterUITread(List<NearItemVO> nearItemVOList){
        items.clear();
        items.addAll(nearItemVOList);
        mLocationNum.setText("附近有 " + nPhotoNum + " 张酷图");

        mAdapter.notifyDataSetChanged();
        showNormal();
    }




    // 下拉更新和上拉获取更多，都定义成重新刷一次
    @Override
    public void onRefresh() {
        getData();
    }

    @Override
    public void onLoadmore() {
        getData();
    }


    /**
     * Each show method posts to the UI thread so the background fetch can call it directly. Each
     * one leaves only one of the list, error and waiting views visible.
     */
    void showNormal(){

        UiThreadExecutor.runTask("", () -> {
            if(springView != null) springView.setVisibility(View.VISIBLE);
            if(networkErrorView!= null) networkErrorView.setVisibility(View.INVISIBLE);
            if(networkWaitView!= null)networkWaitView.setVisibility(View.INVISIBLE);

            springView.getHeaderView().setVisibility(View.INVISIBLE);
            springView.getFooterView().setVisibility(View.INVISIBLE);

        }, 0L);

    }
    void showNetWorkError(){

        UiThreadExecutor.runTask("", () -> {
            if(springView != null) springView.setVisibility(View.INVISIBLE);
            if(networkErrorView!= null) networkErrorView.setVisibility(View.VISIBLE);
            if(networkWaitView!= null)networkWaitView.setVisibility(View.INVISIBLE);


        }, 0L);

    }
    void showNetWorkWait(){

        UiThreadExecutor.runTask("", () -> {
            if(springView != null) springView.setVisibility(View.INVISIBLE);
            if(networkErrorView!= null) networkErrorView.setVisibility(View.INVISIBLE);
            if(networkWaitView!= null)networkWaitView.setVisibility(View.VISIBLE);


        }, 0L);

    }
}
