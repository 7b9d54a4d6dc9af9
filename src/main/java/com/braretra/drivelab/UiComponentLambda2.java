/*
 * Captures a scale, a count, a g1.p_2 value and two ints so that a two-argument z4.e_2 call can
 * run UiComponentsKt.shiftLightBarUpdate. The g1.p_2 value is kept in the field named state, and
 * the constructor takes it last although the call passes it third.
 */
package com.braretra.drivelab;

public final class UiComponentLambda2 implements z4.e_2 {
    public final double scale;
    public final int count;
    public final g1.p_2 state;
    public final int indexA;
    public final int indexB;

    public UiComponentLambda2(double scale, int count, int indexA, int indexB, g1.p_2 modifier) {
        this.scale = scale;
        this.count = count;
        this.state = modifier;
        this.indexA = indexA;
        this.indexB = indexB;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        return UiComponentsKt.shiftLightBarUpdate(this.scale, this.count, this.state, this.indexA, this.indexB, (q0.k_2) composerArg, (Integer) changedArg);
    }
}
