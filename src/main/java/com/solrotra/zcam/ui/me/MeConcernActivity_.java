/*
 * Adds view binding and click wiring to MeConcernActivity. onCreate registers this activity on its
 * private notifier, runs super.onCreate, restores the previous notifier, and inflates
 * activity_meconcern. That inflation calls onViewChanged, which binds the title, tab strip and
 * pager, wires back, and calls initAll.
 */
package com.solrotra.zcam.ui.me;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.solrotra.zcam.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MeConcernActivity_
    extends MeConcernActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The private notifier is current only while init_ and super.onCreate run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_meconcern);
    }

    /**
     * Only the listener is registered here. Unlike the other screens, no full-screen flag or
     * no-title request is applied to the window.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    // Activity.findViewById is generic since API 26; HasViews declares it returning View.
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If an id is absent from the layout, its field stays null. If the view has the wrong
        // type, the cast throws ClassCastException.
        title = ((TextView) hasViews.findViewById(R.id.title));
        nts_top = ((NavigationTabStrip) hasViews.findViewById(R.id.nts_top));
        vp = ((ViewPager) hasViews.findViewById(R.id.vp));
        View view_back = hasViews.findViewById(R.id.back);
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MeConcernActivity_.this.clickBack();
                }

            });
        }
        // initAll runs after title, nts_top and vp are assigned, and it runs again on each
        // setContentView.
        initAll();
    }

}
