package cn.norlenor.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that draws one line with linePaint.
 */
public class MyEditText extends EditText {
    private Paint linePaint = new Paint();

    public MyEditText(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        // Every constructor sets the same opaque grey, so the colour holds however the view is
        // created.
        linePaint.setColor(0xff888888);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xff888888);
    }

    public MyEditText(Context paramContext) {
        super(paramContext);
        linePaint.setColor(0xff888888);
    }

    @Override
    protected void onDraw(Canvas paramCanvas) {
        super.onDraw(paramCanvas);
        // The line runs along the field's bottom edge, in the field's own (scrolled) coordinates.
        int y = getScrollY() + getHeight() - 1;
        paramCanvas.drawLine(getScrollX(), y, getScrollX() + getWidth(), y, linePaint);
        paramCanvas.save();
    }
}
