/*
 * Exposes one q0.o2_2 state through the three-argument z4.f_2 interface; mode 0 casts the first
 * argument to t.g1_2 for screenOptionsButton, and any other mode casts it to v.c_2 for
 * screenOptionsRow.
 */
package com.braretra.drivelab;

import t.g1_2;

public final class DriveLabRowLambda implements z4.f_2 {
    public final q0.o2_2 state;
    public final int mode;

    public DriveLabRowLambda(q0.o2_2 state, int mode) {
        this.mode = mode;
        this.state = state;
    }

    @Override
    public final Object invoke(Object scopeArg, Object composerArg, Object changedArg) {
        q0.k_2 composer;
        switch (mode) {
            case 0: {
                g1_2 rowScope = (g1_2) scopeArg;
                composer = (q0.k_2) composerArg;
                int intValue = (Integer) changedArg;
                return DriveLabUiKt.screenOptionsButton(state, rowScope, composer, intValue);
            }
            // The scope type must match mode: a t.g1_2 passed here fails the v.c_2 cast.
            default: {
                v.c_2 lazyItemScope = (v.c_2) scopeArg;
                composer = (q0.k_2) composerArg;
                int intValue2 = (Integer) changedArg;
                return RaceLinkUiKt.screenOptionsRow(state, lazyItemScope, composer, intValue2);
            }
        }
    }
}
