/*
 * Static helpers that read the context's display metrics, resources and package info, plus one
 * that measures a view at its natural size. The status bar and version lookups return 0 when the
 * value cannot be found.
 */
package cn.norlenor.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;

/**
 * Screen and package helpers.
 */
public class SystemUtil {
    private static final String TAG = "SystemUtil";

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 3dp at density 1.5
        // gives 4.5 + 0.5 = 5.0, so 5px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScaledDensity(Context context) {
        // Unlike density, scaledDensity also includes the user's font size setting.
        return context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * 0 when the system has no status_bar_height dimen.
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "versionCode: " + e.getLocalizedMessage());
            return 0;
        }
    }

    /**
     * {measured width, measured height} with no size limit.
     */
    public static int[] getViewSize(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // measure overwrites the view's measured size until its next layout pass.
        view.measure(spec, spec);
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }
}
