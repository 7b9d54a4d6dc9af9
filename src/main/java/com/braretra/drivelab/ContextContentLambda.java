/*
 * Turns a Context into one of six no-argument actions from EditionUiKt, LicenseUiKt or
 * TrackLabUiKt, chosen by the mode given at construction; invoke returns whatever the chosen
 * function returns.
 */
package com.braretra.drivelab;

import android.content.Context;

public final class ContextContentLambda implements z4.a_2 {
    public final Context context;
    public final int mode;

    public ContextContentLambda(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                return EditionUiKt.openUpgradePurchaseUrl(context);
            case 1:
                return EditionUiKt.openLockPurchaseUrl(context);
            case 2:
                return LicenseUiKt.openPurchasePage(context);
            case 3:
                return LicenseUiKt.openPurchaseCheckout(context);
            case 4:
                return TrackLabUiKt.openUpgradeFromTrackLab(context);
            // Any mode outside 0 to 4, negatives included, calls openUpgradeFromRaceLab.
            default:
                return TrackLabUiKt.openUpgradeFromRaceLab(context);
        }
    }
}
