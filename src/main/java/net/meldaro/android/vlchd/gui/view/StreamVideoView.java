/*
 * A VideoView that keeps VideoView's three constructors, so it can be built in code or inflated
 * from a layout with attributes and a default style.
 */
package net.meldaro.android.vlchd.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The video view that plays VLC's stream.
 */
public class StreamVideoView extends VideoView {

    public StreamVideoView(Context context) {
        super(context);
    }

    public StreamVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StreamVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
