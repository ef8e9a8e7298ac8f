package cn.norlenor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports reaching its top or its bottom.
 */
public class MyScrollView extends ScrollView {
    private OnBorderListener onBorderListener = null;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBorderListener(OnBorderListener onBorderListener) {
        this.onBorderListener = onBorderListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View child = getChildAt(0);
        if (onBorderListener == null || child == null)
            return;
        // Fires on every scroll step at a border; the caller guards against repeats.
        if (getScrollY() == 0) {
            onBorderListener.onTop();
        } else if (getScrollY() + getHeight() >= child.getMeasuredHeight()) {
            onBorderListener.onBottom();
        }
    }

    public interface OnBorderListener {
        void onTop();

        void onBottom();
    }
}
