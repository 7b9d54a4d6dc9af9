/*
 * Holds an Object target and an index so a no-argument invoke() can compute a value later. Variant
 * 0 needs target to be a z4.c_2 and calls RaceLinkUiKt.numberChoices. Any other variant needs an
 * l0.t_2 and reads through its e field.
 */
package com.braretra.drivelab;

import l0.t_2;

public final class RaceLinkStateLambda implements z4.a_2 {
    // Selects which computation invoke() runs.
    public final int variant;
    public final Object target;
    public final int index;

    public RaceLinkStateLambda(int index, int variant, Object target) {
        this.variant = variant;
        this.target = target;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return RaceLinkUiKt.numberChoices((z4.c_2) this.target, this.index);
            default:
                return ((r2.k0_2) ((t_2) this.target).e).b_3.d(this.index);
        }
    }
}
