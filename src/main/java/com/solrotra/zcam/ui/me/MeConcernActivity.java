/*
 * Screen that shows a title and two pages in a ViewPager under a tab strip, opening on the
 * all-concern list. The pages are fixed at setup, and the tab titles must follow the order of the
 * fragment list.
 */
package com.solrotra.zcam.ui.me;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.TextView;

import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.solrotra.zcam.R;
import com.solrotra.zcam.widget.TabFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;


@EActivity(R.layout.activity_meconcern)
public class MeConcernActivity extends FragmentActivity {
    public static final String TAG = "MeConcernActivity";

    @ViewById
    TextView title;

    @ViewById
    NavigationTabStrip nts_top;

    @ViewById
    ViewPager vp;

    @AfterViews
    void initAll() {
        // title
        title.setText("关注");

        // List order sets the page indices: 0 is MeRecommandFragment_ and 1 is
        // MeAllConcernFragment_, the subclass that binds views and calls initAll.
        List<Fragment> mFragmentList = new ArrayList<>();
        Fragment meRecommandFragment = new MeRecommandFragment_();
        Fragment meAllConcernFragment = new MeAllConcernFragment_();
        mFragmentList.add(meRecommandFragment);
        mFragmentList.add(meAllConcernFragment);
        TabFragmentPagerAdapter mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
        vp.setAdapter(mAdapter);
        // The listener only logs; selecting a page has no other effect here.
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d(TAG, "onPageScrolled");
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d(TAG, "onPageScrollStateChanged");
            }
        });
        // Top
        nts_top.setTitles("推荐", "关注人");
        // Index 1 opens the all-concern page first, which matches "关注人" as the second title.
        nts_top.setViewPager(vp, 1);
    }


    @Click(R.id.back)
    void clickBack() {
        onBackPressed();
    }
}
