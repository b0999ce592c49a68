// Stand-in for NavigationTabStrip (gigamole): a row of titles bound to a ViewPager.
package com.gigamole.navigationtabstrip;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Tapping a title moves the pager there; the pager's page is the highlighted title. */
public class NavigationTabStrip extends LinearLayout {

    /**
     * Fixed colours, with the XML attributes ignored; the library takes its colours and titles
     * from those attributes and draws a strip under the selected title.
     */
    private static final int COLOR_SELECTED = Color.BLACK;
    private static final int COLOR_NORMAL = Color.GRAY;

    private ViewPager viewPager;

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTitles(String... titles) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            TextView title = new TextView(getContext());
            title.setText(titles[i]);
            title.setGravity(Gravity.CENTER);
            title.setOnClickListener(v -> {
                if (viewPager != null) viewPager.setCurrentItem(index);
            });
            addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        select(viewPager == null ? 0 : viewPager.getCurrentItem());
    }

    public void setViewPager(ViewPager viewPager, int index) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        viewPager.setCurrentItem(index);
        select(index);
    }

    private void select(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }
}
