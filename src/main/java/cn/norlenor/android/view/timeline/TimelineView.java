package cn.norlenor.android.view.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One row of a vertical timeline: a marker dot in the middle with a line above and/or below it,
 * as chosen by the row's LineType.
 */
public class TimelineView extends View {
    private Paint linePaint;
    private Paint markerPaint;
    private boolean drawStartLine = true;
    private boolean drawEndLine = true;

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint = new Paint();
        linePaint.setColor(Color.rgb(200, 200, 200));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        markerPaint = new Paint();
        markerPaint.setColor(Color.rgb(160, 160, 160));
        markerPaint.setAntiAlias(true);
    }

    /**
     * LineType for a row: ONLYONE for a single row, BEGIN for the first, END for the last,
     * NORMAL otherwise.
     */
    public static int getTimeLineViewType(int position, int totalSize) {
        if (totalSize == 1) {
            return LineType.ONLYONE;
        } else if (position == 0) {
            return LineType.BEGIN;
        } else if (position == totalSize - 1) {
            return LineType.END;
        }
        return LineType.NORMAL;
    }

    /**
     * BEGIN has no line above the marker, END none below, ONLYONE neither.
     */
    public void initLine(int lineType) {
        drawStartLine = lineType != LineType.BEGIN && lineType != LineType.ONLYONE;
        drawEndLine = lineType != LineType.END && lineType != LineType.ONLYONE;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(getWidth(), getHeight()) / 4f;
        if (drawStartLine) {
            canvas.drawLine(cx, 0, cx, cy - r, linePaint);
        }
        if (drawEndLine) {
            canvas.drawLine(cx, cy + r, cx, getHeight(), linePaint);
        }
        canvas.drawCircle(cx, cy, r, markerPaint);
    }
}
