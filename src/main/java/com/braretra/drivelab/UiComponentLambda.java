/*
 * Captures a double reading, a g1.p_2 modifier and two int masks so invoke(composer, changed) can
 * redraw one of two meters. Variant 0 calls UiComponentsKt.gForceMeterUpdate and any other value
 * calls driftAngleMeterUpdate, both with the same six arguments.
 */
package com.braretra.drivelab;

public final class UiComponentLambda implements z4.e_2 {
    // Selects which meter invoke() forwards to.
    public final int variant;
    public final double value;
    public final g1.p_2 modifier;
    public final int changedFlags;
    public final int defaultFlags;

    /**
     * Parameters arrive as value, changedFlags, defaultFlags, variant, modifier. Swapping the two
     * int masks still compiles, so callers must keep this order.
     */
    public UiComponentLambda(double value, int changedFlags, int defaultFlags, int variant, g1.p_2 modifier) {
        this.variant = variant;
        this.value = value;
        this.modifier = modifier;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        double value = this.value;
        g1.p_2 modifier = this.modifier;
        int changedFlags = this.changedFlags;
        int defaultFlags = this.defaultFlags;
        q0.k_2 currentComposer = (q0.k_2) composer;
        int changedValue = (Integer) changed;
        switch (this.variant) {
            case 0:
                return UiComponentsKt.gForceMeterUpdate(value, modifier, changedFlags, defaultFlags, currentComposer, changedValue);
            default:
                return UiComponentsKt.driftAngleMeterUpdate(value, modifier, changedFlags, defaultFlags, currentComposer, changedValue);
        }
    }
}
