/*
 * Declares the debug summary string that value objects return.
 */
package cn.norlenor.android.vo.base;

public interface BaseVO {
	public String debug();
}
