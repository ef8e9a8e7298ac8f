/*
 * Acts as a Picasso Target and draws the loaded bitmap at its own pixel size, 10 pixels in from
 * the top-left. On load it works out the height the image would have at the given width. It then
 * gives itself full-width LinearLayout params half that tall and repaints.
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
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class FuncCheckView extends View implements Target {
    private static final String TAG = "FuncCheckView";
    private Bitmap bgBitmap=null;

    Paint finePaint;
    private int width;
    private int height;
    Rect srcRect=null;
    Rect dstRect=null;

    public FuncCheckView(Context context, int width) {
        super(context);
        this.width = width;

        finePaint = new Paint();
        finePaint.setColor(Color.rgb(76, 183, 137));
        finePaint.setAntiAlias(true);
        finePaint.setStrokeWidth(1);

    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        bgBitmap=bitmap;
        srcRect=new Rect(0,0,bgBitmap.getWidth(),bgBitmap.getHeight());
        // Example: a 600x800 bitmap at width 300 gives height 400, so the view is set 200 pixels
        // tall.
        height = bgBitmap.getHeight()* width/  bgBitmap.getWidth();

        dstRect=new Rect(0,0,width,height);
        Log.e(TAG, "<FuncCheckView>&&&&&w: "+bitmap.getWidth()+". h: "+bitmap.getHeight());
        // These params are LinearLayout ones and replace whatever params the view had.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height/2);
        this.setLayoutParams(params);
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
                // The bitmap is drawn unscaled rather than into dstRect, so any part beyond the
                // view's bounds is clipped.
                c.drawBitmap(bgBitmap, 10, 10, finePaint);
            }
        } catch (Exception e) {
            Log.e(TAG, ">>>>>>>>>>> error: " + e.getLocalizedMessage());
        }
    }

}
