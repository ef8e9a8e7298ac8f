/*
 * Four int codes for a timeline row's line shape; as plain ints, nothing limits callers to these
 * values.
 */
package cn.norlenor.android.view.timeline;

public class LineType {
  /**
   * 普通线条类型
   */
  public static final int NORMAL = 0;

  /**
   * 顶部视图线条类型
   */
  public static final int BEGIN = 1;

  /**
   * 底部视图线条类型
   */
  public static final int END = 2;

  /**
   * 顶部并且底部视图的线条类型
   */
  public static final int ONLYONE = 3;
}
