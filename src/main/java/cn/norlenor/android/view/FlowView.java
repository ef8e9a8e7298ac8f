/*
 * Draws a horizontal step indicator: one circle per title at y 40 with its title centered below,
 * joined by line segments. Steps up to and including the current flow index, and the segments
 * leaving them, use signPaint, and later ones use unSignPaint. Spacing is fixed at construction
 * from the width and the title count. setFlow stores the index and repaints.
 */
package cn.norlenor.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import cn.norlenor.android.util.SystemUtil;

public class FlowView extends View {
    private static final String TAG = "FlowView";
    private static final int TEXT_Y_OFFSET = 50;
    private static final int OFFSET = 80;
    private Paint unSignPaint;
    private Paint signPaint;
    private Paint unSignLinePaint;
    private Paint signLinePaint;
    private int iAvgW = 0;
    private int MAX_FLOW = 0;
    private int iCurrentFlow;
    /**
     * One entry per step. Its length sets MAX_FLOW, so a null array fails in the constructor.
     */
    private String title[];
    private int screenWidth;

    public FlowView(Context ctx, int width, String[] sTitle) {
        super(ctx);
        screenWidth = width;
        iCurrentFlow = 0;
        this.title = sTitle;
        MAX_FLOW = this.title.length;
        // Spaces the circles evenly between 80px margins. Width 1080 with 4 titles gives
        // (1080-160)/3 = 306, so the circles sit at x 80, 386, 692 and 998. A single title has no
        // spacing and sits at x 80.
        iAvgW = MAX_FLOW > 1 ? (screenWidth - 160) / (MAX_FLOW - 1) : 0;
        unSignPaint = new Paint();
        unSignPaint.setColor(Color.rgb(155, 155, 155));
        unSignPaint.setAntiAlias(true);
        unSignPaint.setTextSize(SystemUtil.dip2px(ctx, 12));
        unSignPaint.setTextAlign(Paint.Align.CENTER);
        unSignPaint.setStrokeWidth(SystemUtil.dip2px(ctx, 3));

        signPaint = new Paint();
        signPaint.setColor(Color.rgb(239, 72, 38));
        signPaint.setAntiAlias(true);
        signPaint.setTextSize(SystemUtil.dip2px(ctx, 12));
        signPaint.setTextAlign(Paint.Align.CENTER);
        signPaint.setStrokeWidth(SystemUtil.dip2px(ctx, 3));


    }

    /**
     * There is no range check. A negative value greys every step, and a value at or past the last
     * index colours them all.
     */
    public void setFlow(int flow) {
        this.iCurrentFlow = flow;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Each pass draws step i and the segment to step i+1, so the last step is drawn
            // separately below. Example: flow 1 of 4 colours circles 0 and 1 and segments 0–1 and
            // 1–2, and leaves segment 2–3 and circles 2 and 3 grey.
            for (int i = 0; i < (MAX_FLOW - 1); i++) {
                if (iCurrentFlow >= (i)) {
                    canvas.drawLine(iAvgW * i + OFFSET, 40, (i + 1) * iAvgW + OFFSET, 40, signPaint);
                    canvas.drawCircle(iAvgW * i + OFFSET, 40, 12, signPaint);
                    // The paints align text to the center, so each title is centered under its
                    // circle, with its baseline 50 pixels below the line.
                    canvas.drawText(title[(i)], iAvgW * i + OFFSET, TEXT_Y_OFFSET + 40, signPaint);
                } else {
                    canvas.drawLine(iAvgW * i + OFFSET, 40, (i + 1) * iAvgW + OFFSET, 40, unSignPaint);
                    canvas.drawCircle(iAvgW * i + OFFSET, 40, 12, unSignPaint);
                    canvas.drawText(title[(i)], iAvgW * i + OFFSET, TEXT_Y_OFFSET + 40, unSignPaint);
                }
            }
            //The last one
            if (iCurrentFlow >= (MAX_FLOW - 1)) {
                // With an empty title array, index -1 throws here and the catch leaves the view
                // blank.
                canvas.drawCircle((MAX_FLOW - 1) * iAvgW + OFFSET, 40, 12, signPaint);
                canvas.drawText(title[(MAX_FLOW - 1)], (MAX_FLOW - 1) * iAvgW + OFFSET, TEXT_Y_OFFSET + 40, signPaint);
            }else{
                canvas.drawCircle((MAX_FLOW - 1) * iAvgW + OFFSET, 40, 12, unSignPaint);
                canvas.drawText(title[(MAX_FLOW - 1)], (MAX_FLOW - 1) * iAvgW + OFFSET, TEXT_Y_OFFSET + 40, unSignPaint);
            }
        } catch (Exception e) {

        }
    }


}
