/*
 * Captures ten values needed for the analyzer list and passes them to
 * DriveLabUiKt.analyzerListContent when invoked with a v.o_2 scope. Construction only stores
 * references, and every invoke forwards the same captured set in constructor order with the scope
 * last.
 */
package com.braretra.drivelab;

import java.util.List;

import q0.z0_2;

public final class DriveLabXpLambda implements z4.c_2 {
    public final XpAward xpAward;
    /**
     * Declared as q0.o2_2 while the constructor takes z0_2, so a z0_2 is assignable to q0.o2_2.
     */
    public final q0.o2_2 state;
    public final q0.o2_2 sessionState;
    public final DriverProgress driverProgress;
    public final DriveLabViewModel viewModel;
    public final String title;
    public final int index;
    public final AnalyzerState analyzerState;
    public final List items;
    public final z4.a_2 onAction;

    public DriveLabXpLambda(XpAward xpAward, z0_2 state, z0_2 sessionState, DriverProgress driverProgress, DriveLabViewModel viewModel, String title, int index, AnalyzerState analyzerState, List items, z4.a_2 onAction) {
        this.xpAward = xpAward;
        this.state = state;
        this.sessionState = sessionState;
        this.driverProgress = driverProgress;
        this.viewModel = viewModel;
        this.title = title;
        this.index = index;
        this.analyzerState = analyzerState;
        this.items = items;
        this.onAction = onAction;
    }

    @Override
    public final Object invoke(Object scope) {
        // The scope argument is cast to v.o_2, so invoking with any other type throws
        // ClassCastException.
        return DriveLabUiKt.analyzerListContent(this.xpAward, this.state, this.sessionState, this.driverProgress, this.viewModel, this.title, this.index, this.analyzerState, this.items, this.onAction, (v.o_2) scope);
    }
}
