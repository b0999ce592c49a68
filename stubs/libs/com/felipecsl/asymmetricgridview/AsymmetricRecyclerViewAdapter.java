// Stand-in for AsymmetricGridView's AsymmetricRecyclerViewAdapter (felipecsl): lays an AGVRecyclerViewAdapter's items out by their spans.
package com.felipecsl.asymmetricgridview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/** Passes everything on to the wrapped adapter, and its change notices back to the grid. */
public class AsymmetricRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final AsymmetricRecyclerView recyclerView;
    private final AGVRecyclerViewAdapter<VH> wrapped;
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }
    };

    public AsymmetricRecyclerViewAdapter(Context context, AsymmetricRecyclerView recyclerView, AGVRecyclerViewAdapter<VH> wrapped) {
        this.recyclerView = recyclerView;
        this.wrapped = wrapped;
        ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return Math.min(wrapped.getItem(position).getColumnSpan(), recyclerView.getColumnCount());
            }
        });
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        wrapped.onBindViewHolder(holder, position);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        lp.height = recyclerView.getCellHeight(wrapped.getItem(position).getRowSpan());
        holder.itemView.setLayoutParams(lp);
    }

    /**
     * One cell per wrapped item here; the library's adapter counts rows instead, each row packing
     * several of the wrapped adapter's items.
     */
    @Override
    public int getItemCount() {
        return wrapped.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView view) {
        wrapped.registerAdapterDataObserver(observer);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView view) {
        wrapped.unregisterAdapterDataObserver(observer);
    }
}
