/*
 * Rebuilds a rounded clip path for the current size on every draw and lets ImageView draw inside
 * it.
 */
package cn.norlenor.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.norlenor.android.util.SystemUtil;

/**
 * ImageView whose content is clipped to rounded corners.
 */
public class RoundedImageView extends ImageView {
    /**
     * Allocated once and refilled in onDraw, so drawing creates no new objects.
     */
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private float radius;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = SystemUtil.dip2px(context, 8);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // reset is needed because addRoundRect appends to the path instead of replacing it.
        clipPath.reset();
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
