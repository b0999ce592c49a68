// Stand-in for AsymmetricGridView's AGVRecyclerViewAdapter (felipecsl): an adapter that also gives each position's spans.
package com.felipecsl.asymmetricgridview;

import android.support.v7.widget.RecyclerView;

public abstract class AGVRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract AsymmetricItem getItem(int position);
}
