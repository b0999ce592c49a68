// Stand-in for HListView's AdapterView (sephiroth): the horizontal list's base, holding its item click listener.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView here; the library's AdapterView is a plain ViewGroup that positions its
 * item views itself.
 */
public abstract class AdapterView<T extends Adapter> extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener onItemClickListener;

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** A disabled list ignores taps. */
    protected void performItemClick(View view, int position, long id) {
        if (isEnabled() && onItemClickListener != null) {
            onItemClickListener.onItemClick(this, view, position, id);
        }
    }
}
