/*
 * Dialog click handler whose behaviour is chosen by the type code given at construction. Type 0
 * treats the target as a DrawingActivity and applies the picked blur radius. Any other type treats
 * it as an OrderInfo, copies its order details to the clipboard and shows a toast.
 */
package com.draroza.screenshot.activity;

import android.content.DialogInterface;
import app.billing.OrderInfo;
import app.support.ToastUtils;
import app.screenshot.util.ScreenshotUtils;

public final class ChoiceDialogClickListener implements DialogInterface.OnClickListener {

    public final int type;
    public final Object target;

    public ChoiceDialogClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0:
                // blur radius
                DrawingActivity activity = (DrawingActivity) target;
                // which is the tapped item's index; valueAt turns it into a radius, which goes to
                // the canvas and into drawingSettings so the two stay in step.
                int blurRadius = activity.blurRadiusOptions.valueAt(which);
                activity.getCanvasView().setBlurRadius(blurRadius);
                activity.drawingSettings.blurRadius = blurRadius;
                dialog.dismiss();
                break;

            default:
                // Every type other than 0 comes here, so the target must be an OrderInfo or the
                // cast throws ClassCastException.
                OrderInfo order = (OrderInfo) target;
                ScreenshotUtils.copyToClipboard(order.getOrderInfo());
                ToastUtils.showToastResource(2131886293, false);
                dialog.dismiss();
                break;
        }
    }

}
