package net.meldaro.android.vlchd.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A square cover whose side is the width it is given divided by the zoom divisor: 2 shows it at
 * half width, 1 at full width.
 */
public class CoverView extends ImageView {

    private int zoomDivisor = 2;

    public CoverView(Context context) {
        super(context);
    }

    public CoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setZoomDivisor(int zoomDivisor) {
        this.zoomDivisor = zoomDivisor;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = MeasureSpec.getSize(widthMeasureSpec) / zoomDivisor;
        setMeasuredDimension(side, side);
    }
}
