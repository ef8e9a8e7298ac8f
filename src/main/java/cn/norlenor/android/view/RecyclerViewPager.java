/*
 * Declares a class with no fields, methods or explicit constructors.
 */
package cn.norlenor.android.view;

public class RecyclerViewPager {

}
