/*
 * Shows a subclass-filled layout in a PopupWindow placed against an anchor view. The constructor
 * inflates the layout and hands it to initView at once. The chained setters record placement and
 * dim options that show() reads when it measures the tip and computes the drop-down offsets, so
 * they must be called before show(). setBgColor and setDismissOnTouchOutside act on the view and
 * the popup straight away instead. When dimming is on, show() fades the host activity's window,
 * and a dismiss listener brings it back.
 */
package com.pribetia.basecomponent.widgets.transformerstip;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A tip shown beside an anchor view in a popup window; subclasses fill its layout in initView.
 * Gravity: 0x100 shows it below the anchor (else above), 0x001 lines its left edge up with the
 * anchor's (else it is centred on the anchor).
 */
public abstract class TransformersTip {

    /**
     * These are bits tested with & in show(); a gravity of 0 puts the tip above the anchor and
     * centres it.
     */
    public static final int BELOW = 0x100;
    public static final int ALIGN_LEFT = 0x001;

    private final View anchorView;
    private final View tipView;
    private final PopupWindow popupWindow;
    private int tipGravity = BELOW;
    private int offsetXDp;
    private int offsetYDp;
    private int arrowHeightDp;
    private boolean backgroundDimEnabled;

    public TransformersTip(View anchorView, int tipLayoutRes) {
        this.anchorView = anchorView;
        // The layout is inflated with no parent, so layout params from its root are not applied;
        // the popup's wrap-content size governs it.
        tipView = LayoutInflater.from(anchorView.getContext()).inflate(tipLayoutRes, null, false);
        popupWindow = new PopupWindow(tipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // initView runs inside this constructor, before a subclass's own field initialisers and
        // constructor body, so it must not rely on subclass fields.
        initView(tipView);
    }

    protected abstract void initView(View view);

    public TransformersTip setTipGravity(int tipGravity) {
        this.tipGravity = tipGravity;
        return this;
    }

    public TransformersTip setTipOffsetXDp(int offsetXDp) {
        this.offsetXDp = offsetXDp;
        return this;
    }

    public TransformersTip setTipOffsetYDp(int offsetYDp) {
        this.offsetYDp = offsetYDp;
        return this;
    }

    public TransformersTip setArrowHeightDp(int arrowHeightDp) {
        this.arrowHeightDp = arrowHeightDp;
        return this;
    }

    public TransformersTip setBgColor(int colorRes) {
        tipView.setBackgroundColor(anchorView.getResources().getColor(colorRes));
        return this;
    }

    public TransformersTip setBackgroundDimEnabled(boolean backgroundDimEnabled) {
        this.backgroundDimEnabled = backgroundDimEnabled;
        return this;
    }

    public TransformersTip setDismissOnTouchOutside(boolean dismiss) {
        popupWindow.setOutsideTouchable(dismiss);
        popupWindow.setFocusable(dismiss);
        // The popup also gets a transparent background, whatever value dismiss has.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        return this;
    }

    public void show() {
        float density = anchorView.getResources().getDisplayMetrics().density;
        tipView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Centring example: an anchor 200 px wide and a tip 120 px wide give x = 40. With
        // ALIGN_LEFT, x is 0 before the dp offset is added.
        int x = (tipGravity & ALIGN_LEFT) != 0 ? 0 : (anchorView.getWidth() - tipView.getMeasuredWidth()) / 2;
        int gap = (int) ((arrowHeightDp + offsetYDp) * density);
        // showAsDropDown measures y from the anchor's bottom, so placing the tip above means going
        // up the anchor's height plus the tip's. Example: anchor 100, tip 50 and gap 20 give y =
        // -170.
        int y = (tipGravity & BELOW) != 0 ? gap
                : -(anchorView.getHeight() + tipView.getMeasuredHeight()) - gap;
        popupWindow.showAsDropDown(anchorView, x + (int) (offsetXDp * density), y);
        if (backgroundDimEnabled && anchorView.getContext() instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) anchorView.getContext()).getWindow().getAttributes();
            // This dims the whole activity window, not just a backdrop; the listener below sets
            // alpha back to 1 once the popup is dismissed.
            lp.alpha = 0.6f;
            ((Activity) anchorView.getContext()).getWindow().setAttributes(lp);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams restoreLp = ((Activity) anchorView.getContext()).getWindow().getAttributes();
                    restoreLp.alpha = 1f;
                    ((Activity) anchorView.getContext()).getWindow().setAttributes(restoreLp);
                }
            });
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
