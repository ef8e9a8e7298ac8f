/*
 * Callback that receives the path string of a picture chosen from the gallery.
 */
package cn.norlenor.android.activity.inf;

/**
 * 图库选择回调
 */
public interface PicSelectedCallback {
    public void onSelect(String path);
}
