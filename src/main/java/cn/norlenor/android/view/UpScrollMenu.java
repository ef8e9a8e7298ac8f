/*
 * Makes a ScrollView act as a slide-up panel. Its single child gets top padding equal to the
 * scroll range, so at scroll 0 only the bottom top_offset pixels of the view show content.
 * Scrolling up by mScrollRange opens the panel fully. The background darkens as the panel scrolls.
 * On release, the panel snaps open or closed against a threshold that depends on the last end it
 * reached, and a listener hears when an end is reached. While the panel is open, touches below
 * limit_touch are left to the child's views.
 */
package cn.norlenor.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import cn.norlenor.android.util.SystemUtil;

public class UpScrollMenu extends ScrollView {
    private static final String TAG = "UpScrollMenu";
    /**
     * 240dp in pixels: the strip of the view that shows content when the panel is closed.
     */
    private int top_offset=0;
    /**
     * Touch line used while open, 90dp below top_offset. Only the two-argument constructor sets
     * it.
     */
    private int limit_touch=0;
    private static final int mOffset=240;
    private int height;
    private int mScrollRange;

    public static final int OPEN=0;
    public static final int CLOSE=1;

    private OnScrollEndListener onScrollEndListener=null;
    private int iState=CLOSE;
    /**
     * Scroll position above which a release opens the panel. It starts at 100 and is reset
     * whenever an end is reached.
     */
    private int snapThreshold=100;

    public UpScrollMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        top_offset= SystemUtil.dip2px(context,mOffset);
        limit_touch= top_offset+SystemUtil.dip2px(context,90);
    }

    /**
     * This constructor leaves top_offset and limit_touch at 0, so the scroll range becomes the
     * full view height.
     */
    public UpScrollMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollEndListener(OnScrollEndListener onScrollEndListener) {
        this.onScrollEndListener = onScrollEndListener;
    }

    public int getiState() {
        return iState;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // With an unspecified height there is no fixed viewport to size against, so the child
        // keeps its normal measurement.
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            return;
        }
        if(getChildCount() > 0) {
            View child = getChildAt(0);
            height = getMeasuredHeight();

            FrameLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();
            final int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width);

            // Example: a 1920-pixel view at 3x density has top_offset 720, so the range is 1200.
            // The child gets 1200 pixels of top padding and is measured 3120 tall, which leaves
            // exactly 1200 to scroll.
            mScrollRange=height-top_offset;
            child.setPadding(0,mScrollRange,0,0);

            final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height + mScrollRange, MeasureSpec.EXACTLY);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Alpha rises linearly from 0 when closed to 128 when fully open, since t shifted left by
        // 7 is t*128. For example, t of 600 in a 1200 range gives 64.
        int alpha = (t << 7) / mScrollRange;
        setBackgroundColor(Color.argb(alpha, 0, 0, 0));

        // The listener fires on every scroll change at or past an end, not only once per arrival.
        if(t<=0){
            iState=CLOSE;
            snapThreshold=50;//小于这个就回去
            if(onScrollEndListener!=null){
                onScrollEndListener.scrollEnd(iState);
            }
        }else if(t>=mScrollRange){
            iState=OPEN;
            snapThreshold=mScrollRange-50;//小于这个就关
            if(onScrollEndListener!=null){
                onScrollEndListener.scrollEnd(iState);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float y=ev.getY();
        // While open, a touch below limit_touch is not taken as the start of a scroll.
        if((iState==OPEN)&&(y>limit_touch)){
            return false;
        }else{
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Snapping runs only when the ScrollView itself consumed the event.
        if( super.onTouchEvent( event ) )
        {
            int action = event.getActionMasked();

            switch ( action )
            {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    int scrollY = getScrollY();
                    // Example: after closing, the threshold is 50, so a release at 80 scrolls the
                    // rest of the way open and a release at 40 scrolls back to 0. After opening,
                    // the threshold is the range minus 50, so dragging down more than 50 pixels
                    // and releasing closes the panel.
                    if(scrollY>snapThreshold) {
                        this.smoothScrollBy(0, mScrollRange - scrollY);
                    }else{
                        this.smoothScrollBy(0, -scrollY);
                    }
                    break;
            }

            return true ;
        }

        return false ;
    }


    /**
     * Receives OPEN or CLOSE each time a scroll change lands at or beyond an end.
     */
    public interface OnScrollEndListener{
        void scrollEnd(int state);
    }
}
