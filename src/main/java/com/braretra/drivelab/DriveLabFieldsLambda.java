/*
 * Holds a view model, a t.y0_2 padding value and thirteen state references so that a two-argument
 * z4.e_2 call can render driveLabAppContent2. The values are stored once at construction and
 * passed unchanged on every invoke, and padding is given after the states, not next to the model.
 */
package com.braretra.drivelab;

import q0.z0_2;

public final class DriveLabFieldsLambda implements z4.e_2 {
    public final DriveLabViewModel model;
    public final t.y0_2 padding;
    public final z0_2 state1;
    public final q0.o2_2 state2;
    public final q0.o2_2 state3;
    public final q0.o2_2 state4;
    public final q0.o2_2 state5;
    public final q0.o2_2 state6;
    public final q0.o2_2 state7;
    public final q0.o2_2 state8;
    public final q0.o2_2 state9;
    public final q0.o2_2 state10;
    public final q0.o2_2 state11;
    public final q0.o2_2 state12;
    public final q0.o2_2 state13;

    /**
     * Reordering these silently swaps the screen's states.
     */
    public DriveLabFieldsLambda(DriveLabViewModel model, t.y0_2 padding, z0_2 state1, q0.o2_2 state2, q0.o2_2 state3, q0.o2_2 state4, q0.o2_2 state5, q0.o2_2 state6, q0.o2_2 state7, q0.o2_2 state8, q0.o2_2 state9, q0.o2_2 state10, q0.o2_2 state11, q0.o2_2 state12, q0.o2_2 state13) {
        this.model = model;
        this.padding = padding;
        this.state1 = state1;
        this.state2 = state2;
        this.state3 = state3;
        this.state4 = state4;
        this.state5 = state5;
        this.state6 = state6;
        this.state7 = state7;
        this.state8 = state8;
        this.state9 = state9;
        this.state10 = state10;
        this.state11 = state11;
        this.state12 = state12;
        this.state13 = state13;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // The call order differs from the constructor: padding moves to after state13, and
        // composerArg and changedArg are cast to q0.k_2 and Integer, so a changedArg that is not
        // an Integer throws ClassCastException.
        return DriveLabUiKt.driveLabAppContent2(
                this.model,
                this.state1, this.state2, this.state3, this.state4,
                this.state5, this.state6, this.state7, this.state8,
                this.state9, this.state10, this.state11, this.state12,
                this.state13,
                this.padding,
                (q0.k_2) composerArg, (Integer) changedArg
            );
    }
}
