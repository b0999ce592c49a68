// Stand-in for SpringView (liaoinstan): a pull-to-refresh container around one scrolling child.
package com.liaoinstan.springview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.container.DefaultHeader;

/**
 * Dragging down while the child is at its top shows the header and, past the threshold,
 * calls onRefresh; dragging up while the child is at its end shows the footer and calls
 * onLoadmore. The child stays pulled until onFinishFreshAndLoad.
 */
public class SpringView extends FrameLayout {

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    private OnFreshListener listener;
    private View header;
    private View footer;
    private final int touchSlop;
    private final int threshold;
    private float downY;
    private float offset;
    private boolean busy;

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The trigger and hold height is a fixed 60dp here; the library takes these heights from
        // its header and footer.
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    public void setHeader(DefaultHeader header) {
        this.header = replace(this.header, header, Gravity.TOP);
    }

    public void setFooter(DefaultFooter footer) {
        this.footer = replace(this.footer, footer, Gravity.BOTTOM);
    }

    public View getHeaderView() {
        return header;
    }

    public View getFooterView() {
        return footer;
    }

    /**
     * The content jumps back at once; the library scrolls it back with an animation.
     */
    public void onFinishFreshAndLoad() {
        busy = false;
        pull(0);
    }

    private View replace(View old, View view, int gravity) {
        if (old != null) removeView(old);
        view.setVisibility(INVISIBLE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, threshold, gravity));
        return view;
    }

    /** The list: the first child that is neither header nor footer. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) return child;
        }
        return null;
    }

    private void pull(float dy) {
        offset = dy;
        View content = content();
        if (content != null) content.setTranslationY(dy);
        if (header != null) header.setVisibility(dy > 0 ? VISIBLE : INVISIBLE);
        if (footer != null) footer.setVisibility(dy < 0 ? VISIBLE : INVISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (busy || content == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && !content.canScrollVertically(-1)) return true;
                if (dy < -touchSlop && !content.canScrollVertically(1)) return true;
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (busy) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Half the finger's travel, no further than twice the threshold.
                float dy = (ev.getY() - downY) / 2;
                pull(Math.max(-2 * threshold, Math.min(2 * threshold, dy)));
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null && offset >= threshold) {
                    busy = true;
                    pull(threshold);
                    listener.onRefresh();
                } else if (listener != null && offset <= -threshold) {
                    busy = true;
                    pull(-threshold);
                    listener.onLoadmore();
                } else {
                    pull(0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pull(0);
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
