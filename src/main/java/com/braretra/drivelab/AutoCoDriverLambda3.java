/*
 * Adapts seven content functions to the three-argument z4.f_2 interface, picking one by the kind
 * fixed at construction. Each call passes the stored tag first, then scope, composer and changed
 * cast to g1_2, q0.k_2 and Integer, and returns that function's result unchanged. An argument of
 * another type fails with ClassCastException at the cast.
 */
package com.braretra.drivelab;

import t.g1_2;

public final class AutoCoDriverLambda3 implements z4.f_2 {
    public final int kind;
    public final String tag;

    public AutoCoDriverLambda3(String tag, int kind) {
        this.kind = kind;
        this.tag = tag;
    }

    @Override
    public final Object invoke(Object scope, Object composer, Object changed) {
        switch (this.kind) {
            case 0:
                return AutoCoDriverKt.coDriverButtonContent(this.tag, (g1_2) scope, (q0.k_2) composer, (Integer) changed);
            case 1:
                return AutoCoDriverKt.coDriverToggleContent(this.tag, (g1_2) scope, (q0.k_2) composer, (Integer) changed);
            case 2:
                return DriveIntelligenceKt.intelligenceButtonContent(this.tag, (g1_2) scope, (q0.k_2) composer, (Integer) changed);
            case 3:
                return DriveLabUiKt.labeledButtonContent(this.tag, (g1_2) scope, (q0.k_2) composer, (Integer) changed);
            case 4:
                return DriveLabUiKt.actionButtonContent(this.tag, (g1_2) scope, (q0.k_2) composer, (Integer) changed);
            case 5:
                return RaceLinkUiKt.raceLinkButtonContent(this.tag, (g1_2) scope, (q0.k_2) composer, (Integer) changed);
            // Kind 6 and any value outside 0 to 5, negatives included, call raceLinkChipContent
            // rather than failing.
            default:
                return RaceLinkUiKt.raceLinkChipContent(this.tag, (g1_2) scope, (q0.k_2) composer, (Integer) changed);
        }
    }
}
