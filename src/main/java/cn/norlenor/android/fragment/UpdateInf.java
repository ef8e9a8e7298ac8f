/*
 * Declares one no-argument callback method for implementers to supply.
 */
package cn.norlenor.android.fragment;

public interface UpdateInf {
    void onReflush();
}
