/*
 * Draws a row of indicator dots, with the selected dot larger and lighter. The constructor and
 * setMax work out the first dot's x from the count. onDraw places each dot a fixed step of
 * diameter plus OFFSET after the previous one. setSel clamps the index and repaints.
 */
package cn.norlenor.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import cn.norlenor.android.util.SystemUtil;

public class DotView extends View {
    private static final String TAG = "DotView";
    private Rect bgRect;
    private Paint selPaint;
    private Paint unselPaint;

    private float start_x;

    private int selDiameter;
    private int diameter;
    private int OFFSET = 20;

    private int width;
    private int maxLength;
    /**
     * Index of the selected dot.
     */
    private int iSelect = 0;//第一个
    public DotView(Context context, int width,int length) {
        super(context);
        this.width = width;
        this.maxLength=length;
        diameter = SystemUtil.dip2px(context, 2);
        selDiameter=SystemUtil.dip2px(context, 3);

        unselPaint = new Paint();
        unselPaint.setColor(Color.rgb(160, 160, 160));
        unselPaint.setAntiAlias(true);
        unselPaint.setStrokeWidth(1);

        selPaint = new Paint();
        selPaint.setColor(Color.rgb(238, 238, 238));
        selPaint.setAntiAlias(true);
        selPaint.setStrokeWidth(1);
        // With one dot or none, start_x stays 0, so a single dot sits at the left edge rather than
        // in the middle.
        if (length>1) {
            // Example: 5 dots with a 4-pixel diameter span 4*(4+20)=96, so a width of 400 puts the
            // first dot at 200-48=152 (integer division).
            int span = (length - 1) * (diameter + this.OFFSET);
            start_x = width / 2 - span / 2;
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        try {
            for(int i=0;i<maxLength;i++){
                float dx=start_x+(diameter + OFFSET)*i;
                if(i==iSelect){
                    // Every dot is centered 10 pixels down, and the diameter fields are passed to
                    // drawCircle as radii.
                    c.drawCircle(dx, 10, selDiameter, selPaint);
                }else{
                    c.drawCircle(dx, 10, diameter, unselPaint);
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Unlike the constructor, this recomputes start_x for any count, so one dot sits at width/2.
     * It does not invalidate, so the change shows on the next redraw.
     */
    public void setMax(int max){
        this.maxLength=max;
        int span = (maxLength - 1) * (diameter + this.OFFSET);
        start_x = width / 2 - span / 2;
    }
    /**
     * An index at or past the count selects the last dot. A negative index is kept and then
     * matches no dot.
     */
    public void setSel(int i){
        if(i<maxLength){
            this.iSelect=i;
        }else{
            this.iSelect=maxLength-1;
        }

        invalidate();
    }

}
