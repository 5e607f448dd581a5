/*
 * Holds in final fields one popup entry: the id handed back on a tap, the text shown, and an icon
 * drawn left of the text, which may be null for none.
 */
package darkshadow.photo.gallery.hd.album.quickActionPopup;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickActionPopup: its action id, title and optional icon.
 */
public class QuickActionItem {
    private final int actionId;
    private final String title;
    private final Drawable icon;

    public QuickActionItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
