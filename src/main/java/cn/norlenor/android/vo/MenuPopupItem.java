/*
 * Pairs an optional icon with a title for one popup menu row; both are set in the constructor and
 * have no setters.
 */
package cn.norlenor.android.vo;

import android.graphics.drawable.Drawable;

/**
 * 弹出菜单的一项. icon may be null.
 */
public class MenuPopupItem {
    private Drawable icon;
    private String title;

    public MenuPopupItem(Drawable icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
