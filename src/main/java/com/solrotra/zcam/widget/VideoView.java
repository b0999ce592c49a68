package com.solrotra.zcam.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The player of ProcessActivity: plays a local video file or a URI.
 */
public class VideoView extends android.widget.VideoView {
    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
