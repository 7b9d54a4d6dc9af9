/*
 * Serves two two-argument z4.e_2 calls: mode 0 forwards a code, a LicenseState, a z0_2 state, a
 * callback and a Context to EditionUiKt.renderFullEditionLockDialog, while mode 1 does its work
 * inline through q0.f0_2 calls. In mode 1, invoke either runs the emitting steps or just calls
 * W(), depending on what T returns for the bits of changed. When it runs, it fetches or builds a
 * remembered a0.f2_2 wrapping state, and then runs content and actionButton between e0() and
 * q(true).
 */
package com.braretra.drivelab;

import android.content.Context;

import q0.z0_2;

public final class LicenseEditionLambda implements z4.e_2 {
    /**
     * first, license, second and third are shared Objects whose types depend on mode: code,
     * LicenseState, onChange and Context in mode 0, then modifier, a1.k_2 content, h0.c_2
     * actionButton and onAction in mode 1.
     */
    public final Object first;
    public final Object license;
    public final z0_2 state;
    public final Object second;
    public final Object third;
    public final int mode;

    public LicenseEditionLambda(String code, LicenseState licenseState, z0_2 state, z4.c_2 onChange, Context context) {
        this.mode = 0;
        this.first = code;
        this.license = licenseState;
        this.state = state;
        this.second = onChange;
        this.third = context;
    }

    public LicenseEditionLambda(g1.p_2 modifier, z0_2 state, a1.k_2 content, h0.c_2 actionButton, z4.a_2 onAction) {
        this.mode = 1;
        this.first = modifier;
        this.state = state;
        this.license = content;
        this.second = actionButton;
        this.third = onAction;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (mode) {
            case 0: {
                String code = (String) this.first;
                LicenseState licenseState = (LicenseState) this.license;
                z4.c_2 onChange = (z4.c_2) this.second;
                Context context = (Context) this.third;
                q0.k_2 composer = (q0.k_2) composerArg;
                int changed = (Integer) changedArg;
                return EditionUiKt.renderFullEditionLockDialog(code, licenseState, this.state, onChange, context, composer, changed);
            }
            default: {
                g1.p_2 modifier = (g1.p_2) this.first;
                a1.k_2 content = (a1.k_2) this.license;
                h0.c_2 actionButton = (h0.c_2) this.second;
                z4.a_2 onAction = (z4.a_2) this.third;
                q0.k_2 composer = (q0.k_2) composerArg;
                int changed = (Integer) changedArg;
                // For changed 2 the low two bits equal 2 and needsCompose is false; for 0, 1 or 3
                // it is true. forceBit is 1 whenever changed is odd.
                boolean needsCompose = (changed & 3) != 2;
                int forceBit = changed & 1;
                q0.f0_2 composerImpl = (q0.f0_2) composer;
                // When T returns false nothing below is emitted and only W() runs.
                if (composerImpl.T(forceBit, needsCompose)) {
                    Object rememberedValue = composerImpl.Q();
                    // A new a0.f2_2 is built and passed to l0 only when Q returns the q0.j_2.a
                    // marker; any other value from Q is used as it is.
                    if (rememberedValue == q0.j_2.a) {
                        rememberedValue = new a0.f2_2(this.state, 2);
                        composerImpl.l0(rememberedValue);
                    }
                    // Emits a box layout node with the remembered modifier, then the content and the action.
                    g1.p_2 boxModifier = e2.x_2.l(modifier, (z4.c_2) rememberedValue);
                    e2.r0_2 measurePolicy = t.n_2.d(g1.b_2.d, true);
                    // The long field T is folded to an int with Long.hashCode before being stored
                    // under g2.e_2.f.
                    int hash = Long.hashCode(composerImpl.T);
                    q0.n1_2 localMap = composerImpl.m();
                    g1.p_2 combinedModifier = g1.a_2.c(boxModifier, composer);
                    g2.z_2 constructor = g2.e_2.b;
                    composerImpl.e0();
                    // The S field decides whether l(constructor) or o0() runs after e0().
                    if (composerImpl.S) {
                        composerImpl.l(constructor);
                    } else {
                        composerImpl.o0();
                    }
                    q0.q_2.C(measurePolicy, composer, g2.e_2.e);
                    q0.q_2.C(localMap, composer, g2.e_2.d);
                    q0.q_2.C(hash, composer, g2.e_2.f);
                    q0.q_2.y(composer, g2.e_2.g);
                    q0.q_2.C(combinedModifier, composer, g2.e_2.c);
                    content.invoke(composer, Integer.valueOf(0));
                    actionButton.b(onAction, composer, 6);
                    // q(true) runs only after content and actionButton, so both calls fall between
                    // e0() and this call.
                    composerImpl.q(true);
                } else {
                    composerImpl.W();
                }
                return n4.o_2.a;
            }
        }
    }
}
