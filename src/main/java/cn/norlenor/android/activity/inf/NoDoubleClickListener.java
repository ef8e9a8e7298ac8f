package cn.norlenor.android.activity.inf;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops clicks coming within MIN_CLICK_DELAY_TIME ms of this listener's last
 * accepted click.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    // Starts one delay in the past so the first click is always accepted.
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
