/*
 * Acts as a Picasso Target and draws the loaded bitmap scaled to the given width, with its height
 * kept in proportion. On top of it, it draws the points of a FaceCheckVO. Each point gets a circle
 * and a text label, drawn with finePaint for status 0 and brokenPaint for any other status. When a
 * point's target differs from its origin, a line joins them and the marker moves to the target.
 * Vertical positions scale by height, which stays 0 until the bitmap arrives, so points drawn
 * before then all sit on the top edge.
 */
package cn.norlenor.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import cn.norlenor.android.util.SystemUtil;
import cn.norlenor.android.vo.FaceCheckVO;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class FaceCheckView extends View implements Target {
    private static final String TAG = "FaceCheckView";
    /**
     * Null until onBitmapLoaded runs; onDraw skips the image while it is null.
     */
    private Bitmap bgBitmap=null;

    private Paint finePaint;
    private Paint brokenPaint;
    private Paint textPaint;
    private int diameter;
    private int lineOff;

    private FaceCheckVO faceCheckVO;
    private int width;
    private int height;
    /**
     * Source covers the whole bitmap; destination is width by scaled height at the top-left.
     */
    Rect srcRect=null;
    Rect dstRect=null;

    public FaceCheckView(Context context, int width, FaceCheckVO faceCheckVO) {
        super(context);
        this.width = width;
        diameter = SystemUtil.dip2px(context, 5);
        lineOff = SystemUtil.dip2px(context, 8);

        finePaint = new Paint();
        finePaint.setColor(Color.rgb(7, 154, 62));
        finePaint.setAntiAlias(true);
        finePaint.setStrokeWidth(1);

        brokenPaint = new Paint();
        brokenPaint.setColor(Color.rgb(239, 72, 39));
        brokenPaint.setAntiAlias(true);
        brokenPaint.setStrokeWidth(1);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(SystemUtil.dip2px(context, 12));

        brokenPaint.setStrokeWidth(1);
        this.faceCheckVO = faceCheckVO;
    }

    /**
     * Height keeps the bitmap's aspect ratio at the view width: a 600x800 bitmap at width 300
     * gives 800*300/600 = 400. The integer product is taken before the division.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        bgBitmap=bitmap;
        srcRect=new Rect(0,0,bgBitmap.getWidth(),bgBitmap.getHeight());
        height = bgBitmap.getHeight()* width/  bgBitmap.getWidth();

        dstRect=new Rect(0,0,width,height);
        invalidate();
        Log.e(TAG, "&&&&&: "+bitmap.getWidth()+". h: "+bitmap.getHeight());
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {

    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        Log.e(TAG, "<onPrepareLoad>&&&&&");
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        try {
            if (bgBitmap != null) {
                c.drawBitmap(bgBitmap, srcRect, dstRect, finePaint);
            }
            if (faceCheckVO != null) {
                List<FaceCheckVO.PointVO> pList = faceCheckVO.getPointList();
                // A null point list throws here, and the catch below logs it, so no points are
                // drawn.
                for (FaceCheckVO.PointVO vo : pList) {
                    // point coordinates are given per mille of the view size
                    float dx = vo.x * width / 1000.0F;
                    // Example: y of 500 with a height of 400 gives 200 pixels.
                    float dy = vo.y * height / 1000.0F;

                    float tdx = vo.tx * width / 1000.0F;
                    float tdy = vo.ty * height / 1000.0F;

                    Paint p = null;
                    if (vo.status == 0)
                        p = finePaint;
                    else
                        p = brokenPaint;

                    // Equal origin and target mean no leader line. The circle and label sit on the
                    // point itself, with the label shifted right by the radius plus 10 and down by
                    // the radius.
                    if ((vo.x == vo.tx) && (vo.y == vo.ty)) {
                        c.drawCircle(dx, dy, diameter, p);
                        c.drawText(vo.text, dx + diameter + 10, dy + diameter, textPaint);
                    } else {
                        c.drawLine(dx, dy, tdx, tdy, p);
                        c.drawCircle(tdx, tdy, diameter, p);
                        c.drawText(vo.text, tdx + diameter + 10, tdy + diameter, textPaint);
                    }
                }
            }

        } catch (Exception e) {
            Log.e(TAG, ">>>>>>>>>>> error: " + e.getLocalizedMessage());
        }
    }

    private float getRelativePos(int bgPos, float pos) {
        return (float) width / bgPos * pos;
    }

}
