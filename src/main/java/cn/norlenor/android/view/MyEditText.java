/*
 * Draws a 1-pixel grey line along the bottom edge of an EditText, over its normal rendering. Every
 * constructor sets the same line colour.
 */
package cn.norlenor.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyEditText extends EditText {
    private Paint linePaint = new Paint();

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setColor(0xff888888);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xff888888);
    }

    public MyEditText(Context context) {
        super(context);
        linePaint.setColor(0xff888888);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing after super puts the line on top of the field's own background and text.
        super.onDraw(canvas);
        // The line runs along the field's bottom edge, in the field's own (scrolled) coordinates.
        int y = getScrollY() + getHeight() - 1;
        canvas.drawLine(getScrollX(), y, getScrollX() + getWidth(), y, linePaint);
        canvas.save();
    }
}
