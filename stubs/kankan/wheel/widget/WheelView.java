/*
 * Moves between items in whole steps with no scroll animation: a drag or fling changes the current
 * item at once and the offset is reset, where the library's wheel scrolls smoothly and settles on
 * an item afterwards.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Stand-in for the android-wheel library (kankan.wheel): a small working wheel picker.
 * Shows the adapter's items around the current one, the current one in the middle band; a drag moves
 * one item per row height, a fling several. Changing listeners hear each change of the current item,
 * scrolling listeners the start and end of each touch.
 */
public class WheelView extends View {

    /**
     * Fixed at five rows; this stub has no way to set the number of visible items as the library
     * does.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private final LinearLayout itemsLayout;
    private final LinkedList<Integer> itemRows = new LinkedList<Integer>();
    private final LinkedList<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    private final LinkedList<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
    private Drawable foreground;
    private GradientDrawable topShadow, bottomShadow;
    private float lastY, dragged;
    private final GestureDetector gestureDetector;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildItems();
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // the distance a fling would travel in a quarter second
                setCurrentItem(currentItem - (int) (velocityY / 4 / getItemHeight()));
                dragged = 0;
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        adapter.registerDataSetObserver(dataObserver);
        rebuildItems();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /**
     * An index past either end is clamped to the first or last item, where the library's wheel
     * ignores it unless cyclic; this stub has no cyclic mode, and it rebuilds the rows even when
     * the item is unchanged.
     */
    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, count - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
        rebuildItems();
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    public void setWheelForeground(int resource) {
        foreground = getContext().getResources().getDrawable(resource);
        invalidate();
    }

    public void setShadowColor(int start, int middle, int end) {
        int[] colors = new int[] {start, middle, end};
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        invalidate();
    }

    /** The views of the visible rows, asked anew from the adapter. */
    private void rebuildItems() {
        itemsLayout.removeAllViews();
        itemRows.clear();
        if (viewAdapter != null) {
            for (int row = 0; row < VISIBLE_ITEMS; row++) {
                int index = currentItem - VISIBLE_ITEMS / 2 + row;
                if (index >= 0 && index < viewAdapter.getItemsCount()) {
                    View item = viewAdapter.getItem(index, null, itemsLayout);
                    itemsLayout.addView(item);
                    itemRows.add(row);
                }
            }
        }
        invalidate();
    }

    private int getItemHeight() {
        return Math.max(1, getHeight() / VISIBLE_ITEMS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : (int) (VISIBLE_ITEMS * 40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int itemHeight = getItemHeight();
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            View item = itemsLayout.getChildAt(i);
            item.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            item.layout(0, 0, w, itemHeight);
            canvas.save();
            canvas.translate(0, itemRows.get(i) * itemHeight + dragged);
            item.draw(canvas);
            canvas.restore();
        }
        int middle = VISIBLE_ITEMS / 2 * itemHeight;
        if (foreground != null) {
            foreground.setBounds(0, middle, w, middle + itemHeight);
            foreground.draw(canvas);
        }
        if (topShadow != null) {
            topShadow.setBounds(0, 0, w, middle);
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, middle + itemHeight, w, getHeight());
            bottomShadow.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewAdapter == null) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = 0;
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingStarted(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                dragged += event.getY() - lastY;
                lastY = event.getY();
                int steps = (int) (dragged / getItemHeight());
                if (steps != 0) {
                    dragged -= steps * getItemHeight();
                    setCurrentItem(currentItem - steps);
                }
                invalidate();
                break;
        }
        gestureDetector.onTouchEvent(event);
        // Scrolling ends here on the lifting or cancelling touch, not after a settle animation as
        // in the library.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            dragged = 0;
            invalidate();
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
        return true;
    }
}
