/*
 * Captures a view model and thirteen state references so that a three-argument z4.f_2 call can
 * render driveLabAppContent, taking the padding from the call and not from construction. Unlike
 * DriveLabFieldsLambda, padding arrives at invoke time as the first argument.
 */
package com.braretra.drivelab;

import q0.z0_2;

public final class DriveLabStateLambda implements z4.f_2 {
    public final DriveLabViewModel model;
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
     * Every argument is z0_2, and the later fields are q0.o2_2, so z0_2 must be assignable to
     * q0.o2_2.
     */
    public DriveLabStateLambda(DriveLabViewModel model, z0_2 state1, z0_2 state2, z0_2 state3, z0_2 state4, z0_2 state5, z0_2 state6, z0_2 state7, z0_2 state8, z0_2 state9, z0_2 state10, z0_2 state11, z0_2 state12, z0_2 state13) {
        this.model = model;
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

    /**
     * paddingArg is cast to t.y0_2 and passed after the model and all thirteen states, just before
     * the q0.k_2 and the Integer from changedArg.
     */
    @Override
    public final Object invoke(Object paddingArg, Object composerArg, Object changedArg) {
        return DriveLabUiKt.driveLabAppContent(
                this.model,
                this.state1, this.state2, this.state3, this.state4,
                this.state5, this.state6, this.state7, this.state8,
                this.state9, this.state10, this.state11,
                this.state12, this.state13,
                (t.y0_2) paddingArg, (q0.k_2) composerArg, (Integer) changedArg
            );
    }
}
