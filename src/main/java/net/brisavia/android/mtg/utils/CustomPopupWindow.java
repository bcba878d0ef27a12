package net.brisavia.android.mtg.utils;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Popup with a layout of its own, shown at the top corner of the anchor's window the way a quick
 * action menu opens. A touch outside closes it.
 */
public class CustomPopupWindow extends PopupWindow {

    private final View mAnchor;

    public CustomPopupWindow(View anchor) {
        super(anchor.getContext());
        mAnchor = anchor;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setContentView(int layoutResId) {
        setContentView(LayoutInflater.from(mAnchor.getContext()).inflate(layoutResId, null));
    }

    public View findViewById(int id) {
        return getContentView().findViewById(id);
    }

    public void showLikeQuickAction() {
        showAtLocation(mAnchor, Gravity.TOP | Gravity.END, 0, 0);
    }
}
