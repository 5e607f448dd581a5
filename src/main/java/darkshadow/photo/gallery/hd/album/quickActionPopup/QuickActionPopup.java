/*
 * Builds a PopupWindow around one inflated LinearLayout track. Each addActionItem inflates a
 * TextView row into the track. Tapping a row calls the item listener with that row's index and
 * action id, then dismisses the popup. The platform dismiss callback is wired once in the
 * constructor and forwards to this class's own listener. Both listeners may therefore be set or
 * replaced at any time, before or after items are added.
 */
package darkshadow.photo.gallery.hd.album.quickActionPopup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import darkshadow.photo.gallery.hd.album.R;

/**
 * A popup menu of the added items beside an anchor. A tap reports the item's position and action
 * id and closes the popup.
 */
public class QuickActionPopup extends PopupWindow {
    private final Context mContext;
    private final LinearLayout mTrack;
    private OnActionItemClickListener mItemClickListener;
    private OnDismissListener mDismissListener;

    public QuickActionPopup(Context context, int orientation) {
        super(context);
        mContext = context;
        mTrack = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popup_quick_action, null);
        // LinearLayout's own values: 0 horizontal, 1 vertical.
        mTrack.setOrientation(orientation);
        setContentView(mTrack);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // Set on the superclass because setOnDismissListener below only stores this class's own
        // listener type; passing a PopupWindow.OnDismissListener to the inherited method would
        // replace this forwarder.
        super.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mDismissListener != null) {
                    mDismissListener.onDismiss();
                }
            }
        });
    }

    public void addActionItem(final QuickActionItem item) {
        // The row count before adding, fixed for this row: the first item added reports 0, the
        // second 1, and so on in add order.
        final int pos = mTrack.getChildCount();
        TextView view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.popup_quick_action_item, mTrack, false);
        view.setText(item.getTitle());
        view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(QuickActionPopup.this, pos, item.getActionId());
                }
                // Dismiss comes after the callback, so the listener runs while the popup is still
                // showing.
                dismiss();
            }
        });
        mTrack.addView(view);
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
    }

    public interface OnActionItemClickListener {
        void onItemClick(QuickActionPopup source, int pos, int actionId);
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
