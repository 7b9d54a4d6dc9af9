/*
 * Adapts one of two effect functions from AutoCoDriverKt to the single-argument z4.c_2 interface,
 * capturing a Context and three z0_2 values at construction. invoke casts its argument to q0.z_2
 * and forwards it with the captured values, picking the function by mode.
 */
package com.braretra.drivelab;

import android.content.Context;

import q0.z0_2;

public final class AutoCoDriverLambda2 implements z4.c_2 {
    public final Context context;
    public final z0_2 state1;
    public final z0_2 state2;
    public final z0_2 state3;
    public final int mode;

    public AutoCoDriverLambda2(Context context, z0_2 state1, z0_2 state2, z0_2 state3, int mode) {
        this.mode = mode;
        this.context = context;
        this.state1 = state1;
        this.state2 = state2;
        this.state3 = state3;
    }

    @Override
    public final Object invoke(Object scopeArg) {
        switch (mode) {
            case 0: {
                q0.z_2 disposableEffectScope = (q0.z_2) scopeArg;
                return AutoCoDriverKt.cardDisposableEffect(this.context, this.state1, this.state2, this.state3, disposableEffectScope);
            }
            // Every mode other than 0, not only 1, reaches previewCardEffect.
            default: {
                q0.z_2 disposableEffectScope2 = (q0.z_2) scopeArg;
                return AutoCoDriverKt.previewCardEffect(this.context, this.state1, this.state2, this.state3, disposableEffectScope2);
            }
        }
    }
}
