// Stand-in for AsymmetricGridView's AsymmetricRecyclerView (felipecsl): a grid whose cells are a whole number of square columns.
package com.felipecsl.asymmetricgridview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A GridLayoutManager of the requested column count; the adapter (AsymmetricRecyclerViewAdapter)
 * gives each item its column span and a height of its row span in column widths. A row is as tall
 * as its tallest item, so small items beside a large one are stretched, not stacked.
 */
public class AsymmetricRecyclerView extends RecyclerView {

    private int columnCount = 1;
    private int horizontalSpacing;
    private int width;

    public AsymmetricRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, columnCount));
        // Splits the spacing so that every gap between neighbours is horizontalSpacing wide.
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                outRect.left = horizontalSpacing * lp.getSpanIndex() / columnCount;
                outRect.right = horizontalSpacing - horizontalSpacing * (lp.getSpanIndex() + lp.getSpanSize()) / columnCount;
            }
        });
    }

    public void setRequestedColumnCount(int count) {
        columnCount = count;
        ((GridLayoutManager) getLayoutManager()).setSpanCount(count);
    }

    public void setRequestedHorizontalSpacing(int spacing) {
        horizontalSpacing = spacing;
    }

    int getColumnCount() {
        return columnCount;
    }

    /** Height of an item spanning rowSpan rows: as tall as an item spanning as many columns is wide. */
    int getCellHeight(int rowSpan) {
        return Math.max(0, rowSpan * (width + horizontalSpacing) / columnCount - horizontalSpacing);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int newWidth = MeasureSpec.getSize(widthSpec) - getPaddingLeft() - getPaddingRight();
        if (newWidth != width) {
            width = newWidth;
            // Items bound for the old width get their heights again.
            if (getAdapter() != null) getAdapter().notifyDataSetChanged();
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
