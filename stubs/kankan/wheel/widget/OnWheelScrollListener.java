package kankan.wheel.widget;

/**
 * Stand-in for the android-wheel library (kankan.wheel): a small working wheel picker.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
