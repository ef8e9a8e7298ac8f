package kankan.wheel.widget;

/**
 * Stand-in for the android-wheel library (kankan.wheel): a small working wheel picker.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
