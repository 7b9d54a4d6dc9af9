/*
 * Carries three boxed Double values into positionItem for kind 0, or into accelerationItem for any
 * other kind, passing them in stored order ahead of the scope, composer and changed arguments.
 */
package com.braretra.drivelab;

public final class DriveLabDoubleLambda implements z4.f_2 {
    public final int kind;
    /**
     * Boxed, so null can be stored and is forwarded as null without unboxing here.
     */
    public final Double first;
    public final Double second;
    public final Double third;

    public DriveLabDoubleLambda(Double first, Double second, Double third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke(Object scope, Object composer, Object changed) {
        switch (this.kind) {
            case 0:
                return DriveLabUiKt.positionItem(this.first, this.second, this.third, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            default:
                return DriveLabUiKt.accelerationItem(this.first, this.second, this.third, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
        }
    }
}
