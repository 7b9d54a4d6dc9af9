/*
 * Holds a unit system and three shared state objects so a no-argument invoke() can later call one
 * of two AutoCoDriverKt functions with them. Variant 0 picks previewUnitOption, and any other
 * value picks selectUnitSystem. Both targets receive the four captured values in the same order.
 */
package com.braretra.drivelab;

import q0.z0_2;

public final class AutoCoDriverLambda implements z4.a_2 {
    // Selects which function invoke() forwards to.
    public final int variant;
    public final UnitSystem unitSystem;
    public final z0_2 firstState;
    public final z0_2 secondState;
    public final z0_2 thirdState;

    public AutoCoDriverLambda(UnitSystem unitSystem, z0_2 firstState, z0_2 secondState, z0_2 thirdState, int variant) {
        this.variant = variant;
        this.unitSystem = unitSystem;
        this.firstState = firstState;
        this.secondState = secondState;
        this.thirdState = thirdState;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return AutoCoDriverKt.previewUnitOption(this.unitSystem, this.firstState, this.secondState, this.thirdState);
            default:
                return AutoCoDriverKt.selectUnitSystem(this.unitSystem, this.firstState, this.secondState, this.thirdState);
        }
    }
}
