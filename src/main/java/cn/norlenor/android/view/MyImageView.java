/*
 * Acts as a Picasso Target and draws the loaded bitmap at the view's top-left, scaled to the given
 * width with its height following the image's aspect ratio.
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

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class MyImageView extends View implements Target {
    private static final String TAG = "FaceCheckView";
    /**
     * Null until onBitmapLoaded runs, so onDraw draws nothing before the load finishes.
     */
    private Bitmap bgBitmap=null;

    private Paint finePaint;
    private int width;
    private int height;
    Rect srcRect=null;
    Rect dstRect=null;

    public MyImageView(Context context, int width) {
        super(context);
        this.width = width;

        finePaint = new Paint();
        finePaint.setColor(Color.rgb(7, 154, 62));
        finePaint.setAntiAlias(true);
        finePaint.setStrokeWidth(1);

    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        bgBitmap=bitmap;
        srcRect=new Rect(0,0,bgBitmap.getWidth(),bgBitmap.getHeight());
        // Example: a 1200x900 bitmap at width 600 gives 900*600/1200 = 450. Only the drawing
        // rectangle is sized; the view's layout params stay as they are.
        height = bgBitmap.getHeight()* width/  bgBitmap.getWidth();
        dstRect=new Rect(0,0,width,height);

        invalidate();
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {

    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        try {
            if (bgBitmap != null) {
                // dstRect scales the whole bitmap into width by height.
                c.drawBitmap(bgBitmap, srcRect, dstRect, finePaint);
            }
        } catch (Exception e) {
            Log.e(TAG, ">>>>>>>>>>> error: " + e.getLocalizedMessage());
        }
    }

}
