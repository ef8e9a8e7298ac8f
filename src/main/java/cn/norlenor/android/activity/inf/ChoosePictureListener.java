/*
 * Callback for picking from the gallery; implementations receive a PicSelectedCallback.
 */
package cn.norlenor.android.activity.inf;

/**
 * 图库选择时回调
 */
public interface ChoosePictureListener {
    void onChoose(PicSelectedCallback callback);
}
