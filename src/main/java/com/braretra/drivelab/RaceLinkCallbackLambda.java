/*
 * Wraps a z4.c_2 callback so a no-argument invoke() can hand it to RaceLinkUiKt. Variant 0 calls
 * lobbyControlsPrimary, any other value calls lobbyControlsItem, and that call's result is
 * returned.
 */
package com.braretra.drivelab;

public final class RaceLinkCallbackLambda implements z4.a_2 {
    // Selects which callback invoke() forwards to.
    public final int variant;
    public final z4.c_2 callback;

    public RaceLinkCallbackLambda(z4.c_2 callback, int variant) {
        this.variant = variant;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return RaceLinkUiKt.lobbyControlsPrimary(this.callback);
            default:
                return RaceLinkUiKt.lobbyControlsItem(this.callback);
        }
    }
}
