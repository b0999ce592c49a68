package com.solrotra.zcam.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * A vertical LinearLayoutManager. When RecyclerView finds its positions inconsistent with the
 * adapter during layout (an IndexOutOfBoundsException), that layout pass is logged and dropped
 * instead of crashing.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public static final String TAG = "WrapContentLinearLayoutManager";

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.d(TAG, e.toString());
        }
    }
}
