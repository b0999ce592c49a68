/*
 * Hosts the app's four main pages in a ViewPager under a custom tab bar, keeping the tab icons,
 * labels, title and an unread-message badge in step with the page shown. Tab taps go through
 * setSelect and swipes go through the page listener; both reset every tab with initTabImage and
 * then highlight one. The listener also sends a logged-out user to the login screen on the fourth
 * page. Unread counts arrive as MessageCountBusEvent posts on AppBus, and onDestroy stops the
 * message service, unregisters, and shuts down the location service that a granted location
 * permission starts.
 */
package com.solrotra.zcam.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.otto.Subscribe;
import com.solrotra.zcam.R;
import com.solrotra.zcam.service.GPSService_;
import com.solrotra.zcam.service.GetNewMessageService;
import com.solrotra.zcam.service.GetNewMessageService_;
import com.solrotra.zcam.utils.AppBus;
import com.solrotra.zcam.utils.MessageCountBusEvent;
import com.solrotra.zcam.utils.ShareProperty;
import com.solrotra.zcam.widget.TabFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
    public static final String TAG = MainActivity.class.getSimpleName();
    private ViewPager mViewPager;
    //update the btn_new message
    private int mMessageCount = 0;
    private TextView mReadMessageBtn;

    private RelativeLayout mTabConcern;
    private LinearLayout mTabDiscovery;
    private LinearLayout mTabSelect;
    private LinearLayout mTabNear;
    private LinearLayout mTabMe;
    private ImageButton mImageBtnConcern;
    private ImageButton mImageBtnDiscovery;
    private ImageButton mImageBtnNear;
    private ImageButton mImageBtnMe;
    private TextView mTxtTitle;

    private TextView mTxtConcern;
    private TextView mTxtDiscovery;
    private TextView mTxtNear;
    private TextView mTxtMe;
    private TextView mTxtSetting;
    private RelativeLayout mRelativelayoutnewmessage;
    private TextView mNewmessage;

    /**
     * Index of the page being shown, 0 to 3 in the order the fragments are added; it starts at 1,
     * so the app opens on the discovery page.
     */
    private int currentItem = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        initView();
        initClickListener();
        // Opens on page 1; the page listener is already attached, so it is told of this change
        // too.
        setSelect(1);
        GetNewMessageService.startActionGet(this);
        // This registration must be matched by the unregister in onDestroy.
        AppBus.getInstance().register(this);
    }

    private void initView() {

        mViewPager = (ViewPager) findViewById(R.id.tab_main_viewpager);

        mTabConcern = (RelativeLayout) findViewById(R.id.tab_concern);
        mTabDiscovery = (LinearLayout) findViewById(R.id.tab_discovery);
        mTabSelect = (LinearLayout) findViewById(R.id.tab_select);
        mTabNear = (LinearLayout) findViewById(R.id.tab_near);
        mTabMe = (LinearLayout) findViewById(R.id.tab_me);

        mImageBtnConcern = (ImageButton) findViewById(R.id.btn_concern);
        mImageBtnDiscovery = (ImageButton) findViewById(R.id.btn_discovery);
        mImageBtnNear = (ImageButton) findViewById(R.id.btn_near);
        mImageBtnMe = (ImageButton) findViewById(R.id.btn_me);
        mReadMessageBtn = (TextView) findViewById(R.id.custom_radio_button_news);

        mRelativelayoutnewmessage = (RelativeLayout) findViewById(R.id.relativelayoutnewmessage);

        mTxtConcern = (TextView) findViewById(R.id.txt_concern);
        mTxtDiscovery = (TextView) findViewById(R.id.txt_discovery);
        mTxtNear = (TextView) findViewById(R.id.txt_near);
        mTxtMe = (TextView) findViewById(R.id.txt_me);
        mTxtSetting = (TextView)findViewById(R.id.txt_setting);
        mNewmessage = (TextView)findViewById(R.id.newmessage);

        // Settings and messages are opened with Curfragment ordinals as request codes (3 and 0);
        // onActivityResult only forwards to the superclass.
        mTxtSetting.setOnClickListener(view -> {
            Intent intent = new Intent(MainActivity.this, SettingActivity_.class);
            startActivityForResult(intent, Curfragment.ME.ordinal());
        });

        mRelativelayoutnewmessage.setOnClickListener(view -> {
            Intent intent = new Intent(MainActivity.this, MessageActivity_.class);
            startActivityForResult(intent, Curfragment.CONCERN.ordinal());
        });


        mTxtTitle = (TextView) findViewById(R.id.txt_title);
        List<Fragment> fragmentList = new ArrayList<Fragment>();

        // List order fixes the page indexes: 0 concern, 1 discovery, 2 near, 3 me. The switches in
        // onPageSelected and setSelect, and the Curfragment order, all rely on it.
        fragmentList.add(new ConcernFragment_());
        fragmentList.add(new DiscoveryFragment_());
        fragmentList.add(new NearFragment());
        fragmentList.add(new MeFragment_());

        TabFragmentPagerAdapter mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        // With four pages, the off-screen limit of 3 set below keeps every page alive from any
        // position, so switching tabs does not recreate fragments.
        mViewPager.setAdapter(mAdapter);
        //让viewpager多缓存几个view
        mViewPager.setOffscreenPageLimit(3);

        //主要监听viewpager页面变化
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d(TAG, "onPageScrolled");
            }

            @Override
            public void onPageSelected(int position) {
                // Reads the index from the pager rather than the position argument and mirrors
                // setSelect, so a change to one switch needs the same change in the other.
                currentItem = mViewPager.getCurrentItem();
                initTabImage();
                switch (currentItem) {
                    case 0:
                        // initTabImage has just hidden the message bar; it comes back only on the
                        // first page with a positive count.
                        if (mMessageCount > 0) {
                            mRelativelayoutnewmessage.setVisibility(View.VISIBLE);
                            mNewmessage.setText(String.valueOf(mMessageCount));
                        }
                        mImageBtnConcern.setBackgroundResource(R.drawable.concern_selected);
                        mTxtTitle.setText(getString(R.string.concern));
                        mTxtConcern.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.colorAccent));
                        break;
                    case 1:
                        mImageBtnDiscovery.setBackgroundResource(R.drawable.discovery_selected);
                        mTxtTitle.setText(getString(R.string.discovery));
                        mTxtDiscovery.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.colorAccent));
                        break;
                    case 2:
                        mImageBtnNear.setBackgroundResource(R.drawable.near_selected);
                        mTxtTitle.setText(getString(R.string.near));
                        mTxtNear.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.colorAccent));
                        break;
                    case 3:
                        mTxtSetting.setVisibility(View.VISIBLE);
                        // Reaching the me page while logged out opens the login screen. This
                        // branch exists only here, so a tab tap reaches it through the listener
                        // when setSelect actually moves the pager.
                        if(!ShareProperty.bLogin){
                            Intent intent = new Intent(MainActivity.this, LoginActivity_.class);
                            startActivityForResult(intent,Curfragment.ME.ordinal());
                        }
                        mImageBtnMe.setBackgroundResource(R.drawable.me_selected);
                        mTxtTitle.setText(getString(R.string.me));
                        mTxtMe.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.colorAccent));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d(TAG, "onPageScrollStateChanged");
            }
        });

        // Asks for coarse location with request code 1 only when it is not yet granted; the answer
        // arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    /**
     * Puts all four tabs back to their normal icon and grey text, and hides the settings label and
     * the message bar. Callers then highlight exactly one tab, so this must run first.
     */
    private void initTabImage() {
        mImageBtnConcern.setBackgroundResource(R.drawable.concern_normal);
        mImageBtnDiscovery.setBackgroundResource(R.drawable.discovery_normal);
        mImageBtnNear.setBackgroundResource(R.drawable.near_normal);
        mImageBtnMe.setBackgroundResource(R.drawable.me_normal);

        mTxtConcern.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.fgray));
       mTxtDiscovery.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.fgray));
        mTxtNear.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.fgray));
        mTxtMe.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.fgray));

        mTxtSetting.setVisibility(View.GONE);
        mRelativelayoutnewmessage.setVisibility(View.GONE);
    }

    private void initClickListener() {
        mTabConcern.setOnClickListener(this);
        mTabDiscovery.setOnClickListener(this);
        mTabSelect.setOnClickListener(this);
        mTabNear.setOnClickListener(this);
        mTabMe.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(final View v) {
        // The tab bar has five items but only four pages: tab_select opens MediaSelectActivity_
        // without changing the page.
        switch (v.getId()) {
            case R.id.tab_concern:
                setSelect(0);
                break;
            case R.id.tab_discovery:
                setSelect(1);
                break;
            case R.id.tab_select:
                Intent intent = new Intent(this, MediaSelectActivity_.class);
                startActivity(intent);
                break;
            case R.id.tab_near:
                setSelect(2);
                break;
            case R.id.tab_me:
                setSelect(3);
                break;
            default:
                break;
        }
    }


    /**
     * setMessage moves the view changes onto the UI thread, so this handler works whatever thread
     * posts the event.
     */
    @Subscribe
    public void getNewMessage(final MessageCountBusEvent data) {
        mMessageCount = data.getMessageCount();
        setMessage();
    }


    public void setMessage() {
        runOnUiThread(() -> {
            if (mMessageCount > 0) {
                visibleMessage();
            } else {
                goneMessage();
            }

        });
    }

    /**
     * The read-message indicator follows the count on every page. The message bar with the number
     * is only touched while the first page is shown; otherwise it waits until that page is
     * selected.
     */
    private void visibleMessage() {
       mReadMessageBtn.setVisibility(View.VISIBLE);
        if (currentItem == 0) {
            mRelativelayoutnewmessage.setVisibility(View.VISIBLE);
            mNewmessage.setText(String.valueOf(mMessageCount));
        }
    }


    private void goneMessage() {
        mReadMessageBtn.setVisibility(View.GONE);
        if (currentItem == 0) {
            mRelativelayoutnewmessage.setVisibility(View.GONE);
        }
    }


    /**
     * Sets currentItem before highlighting so the badge check uses the new page, and moves the
     * pager last; for example, setSelect(0) with 4 unread shows the bar reading "4". Unlike the
     * page listener, case 3 here starts no login.
     */
    private void setSelect(int i) {
        currentItem = i;
        initTabImage();
        switch (i) {
            case 0:
                if (mMessageCount > 0) {
                    mRelativelayoutnewmessage.setVisibility(View.VISIBLE);
                    mNewmessage.setText(String.valueOf(mMessageCount));
                }
                mImageBtnConcern.setBackgroundResource(R.drawable.concern_selected);
                mTxtTitle.setText(getString(R.string.concern));
                mTxtConcern.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                break;
            case 1:
                mImageBtnDiscovery.setBackgroundResource(R.drawable.discovery_selected);
                mTxtTitle.setText(getString(R.string.discovery));
                mTxtDiscovery.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                break;
            case 2:
                mImageBtnNear.setBackgroundResource(R.drawable.near_selected);
                mTxtTitle.setText(getString(R.string.near));
                mTxtNear.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                break;
            case 3:
                mTxtSetting.setVisibility(View.VISIBLE);
                mImageBtnMe.setBackgroundResource(R.drawable.me_selected);
                mTxtTitle.setText(getString(R.string.me));
                mTxtMe.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                break;
            default:
                break;
        }
        mViewPager.setCurrentItem(i);
    }


    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Pauses this activity's Glide image loads after state is restored.
        Glide.with(this).pauseRequests();
    }

    @Override
    protected void onDestroy() {
        // Tears down what onCreate and the permission path started: the message service, the bus
        // registration and the GPS location.
        super.onDestroy();
        GetNewMessageService_.intent(this).stop();
        AppBus.getInstance().unregister(this);
        GPSService_.getInstance_(getApplicationContext()).destroyLocation();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted permission request delivers an empty result array
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only the first result is checked, and the request code is ignored; the one request
            // made asks for a single permission, so that entry is coarse location.
            GPSService_.getInstance_(MainActivity.this).getGPS();
        }
    }

    /**
     * Ordinals serve as request codes and match the page order: CONCERN is 0 and ME is 3.
     */
    public enum Curfragment {
        CONCERN,
        DISCORY,
        NERA,
        ME
    }

}
