/*
 * Wraps a q0.x0_2 state so a one-argument invoke(value) can report a change into it. Variant 0
 * treats value as an e2.u_2 and calls DriveLabUiKt.onLayoutChanged. Variants 1–3 and any other
 * value treat it as an index and call the matching RaceLinkUiKt selector handler.
 */
package com.braretra.drivelab;

public final class RaceLinkSelectorLambda implements z4.c_2 {
    // Selects which callback invoke() forwards to.
    public final int variant;
    public final q0.x0_2 state;

    public RaceLinkSelectorLambda(q0.x0_2 state, int variant) {
        this.variant = variant;
        this.state = state;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.variant) {
            case 0:
                return DriveLabUiKt.onLayoutChanged(this.state, (e2.u_2) value);
            case 1: {
                // Unboxing to int throws NullPointerException if value is null and
                // ClassCastException if it is not an Integer. The same holds in each index branch
                // below.
                int index = (Integer) value;
                return RaceLinkUiKt.onFirstSelectorChanged(this.state, index);
            }
            case 2: {
                int index = (Integer) value;
                return RaceLinkUiKt.onSecondSelectorChanged(this.state, index);
            }
            case 3: {
                int index = (Integer) value;
                return RaceLinkUiKt.onThirdSelectorChanged(this.state, index);
            }
            default: {
                int index = (Integer) value;
                return RaceLinkUiKt.onFourthSelectorChanged(this.state, index);
            }
        }
    }
}
