/*
 * Forwards a stored set of arguments to one of two field-drawing calls, using a mode fixed by the
 * constructor. Both constructors share the fields by position: flagA and flagB hold Objects (label
 * and value, or onClick and modifier), indexA and indexB hold the two booleans, first holds hint
 * or itemState, and second and third hold the changed and defaults ints. invoke casts the Objects
 * back according to mode.
 */
package com.braretra.drivelab;

public final class DriveLabTextLambda implements z4.e_2 {
    public final Object flagA;
    public final Object flagB;
    public final boolean indexA;
    public final boolean indexB;
    public final Object first;
    public final int second;
    public final int third;
    public final int mode;

    public DriveLabTextLambda(String label, String value, boolean enabledA, boolean enabledB, String hint, int changed, int defaults) {
        this.mode = 0;
        this.flagA = label;
        this.flagB = value;
        this.indexA = enabledA;
        this.indexB = enabledB;
        this.first = hint;
        this.second = changed;
        this.third = defaults;
    }

    public DriveLabTextLambda(boolean enabledA, z4.c_2 onClick, g1.p_2 modifier, boolean enabledB, n0.r3_2 itemState, int changed, int defaults) {
        this.mode = 1;
        this.indexA = enabledA;
        this.flagA = onClick;
        this.flagB = modifier;
        this.indexB = enabledB;
        this.first = itemState;
        this.second = changed;
        this.third = defaults;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (mode) {
            case 0: {
                String label = (String) this.flagA;
                String value = (String) this.flagB;
                String hint = (String) this.first;
                q0.k_2 composer = (q0.k_2) composerArg;
                int intValue = (Integer) changedArg;
                return DriveLabUiKt.protocolField(label, value, this.indexA, this.indexB, hint, this.second, this.third, composer, intValue);
            }
            // Mode 1 ignores changedArg and instead sets the lowest bit of the stored changed
            // value before q0.q_2.D, e.g. changed 6 becomes 7; defaults goes through unchanged as
            // the last argument of n0.t3_2.a.
            default: {
                z4.c_2 onClick = (z4.c_2) this.flagA;
                g1.p_2 modifier = (g1.p_2) this.flagB;
                n0.r3_2 state = (n0.r3_2) this.first;
                q0.k_2 composer = (q0.k_2) composerArg;
                int updateChangedFlags = q0.q_2.D(this.second | 1);
                n0.t3_2.a(this.indexA, onClick, modifier, this.indexB, state, composer, updateChangedFlags, this.third);
                return n4.o_2.a;
            }
        }
    }
}
