/*
 * Dismisses a Dialog or PopupWindow only when it exists and is showing, so passing null or a
 * closed window does nothing.
 */
package darkshadow.photo.gallery.hd.album.utils;

import android.app.Dialog;
import android.widget.PopupWindow;

public class DialogDismiss {

    public static void dismissWithCheck(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void dismissPopupWindow(PopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
