/*
 * Binds a Context and a String so that a no-argument z4.a_2 call passes that text to
 * copyRequestCode in mode 0, copyOfflineRequest in mode 1, or RaceLinkUiKt.profileCopyAction in
 * any other mode.
 */
package com.braretra.drivelab;

import android.content.Context;

public final class LicenseContextLambda implements z4.a_2 {
    public final Context context;
    public final String text;
    public final int mode;

    public LicenseContextLambda(Context context, String text, int mode) {
        this.mode = mode;
        this.context = context;
        this.text = text;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                return LicenseUiKt.copyRequestCode(this.context, this.text);
            case 1:
                return LicenseUiKt.copyOfflineRequest(this.context, this.text);
            default:
                return RaceLinkUiKt.profileCopyAction(this.context, this.text);
        }
    }
}
