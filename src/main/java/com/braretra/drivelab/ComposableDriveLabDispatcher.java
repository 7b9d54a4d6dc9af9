/*
 * Holds one int and, on each invoke, casts the scope, composer and changed arguments and passes
 * them to one of thirty DriveLabUi singleton bodies, returning that body's result unchanged. Six
 * branches call labItemContent bodies and cast the scope to v.c_2, while the other twenty-four
 * call labButtonContent bodies and cast it to t.g1_2, so the caller must pair each branch with the
 * matching scope object. The numbering picks up where ComposableFunction3Dispatcher stops: buttons
 * start at 9 and items at 15.
 */
package com.braretra.drivelab;

import q0.k_2;
import z4.f_2;

// Routes a composable lambda call to one of the stateless singleton bodies, chosen by branch.
public final class ComposableDriveLabDispatcher
        implements f_2 {

    /**
     * Fixed for the life of the instance and never range-checked, so values outside 0 to 28,
     * negative ones included, all fall to the default route.
     */
    public final int branch;

    public ComposableDriveLabDispatcher(int branch) {
        this.branch = branch;
    }

    /**
     * A wrong scope type throws ClassCastException at the cast, before the body runs; for example
     * branch 0 given a t.g1_2 scope fails because case 0 casts to v.c_2.
     */
    @Override public Object invoke(Object scope, Object composer, Object changed) {
        switch (branch) {
            // Item routes are scattered, not alternating: they sit only at branches 0, 2, 5, 7, 21
            // and 27, and every other branch needs a t.g1_2 scope.
            case 0 -> {
                return ComposableSingletons$DriveLabUiKt.labItemContent15((v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            case 1 -> {
                return ComposableSingletons$DriveLabUiKt.labButtonContent9((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 2 -> {
                return ComposableSingletons$DriveLabUiKt.labItemContent16((v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            case 3 -> {
                return ComposableSingletons$DriveLabUiKt.labButtonContent10((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 4 -> {
                return ComposableSingletons$DriveLabUiKt.labButtonContent11((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 5 -> {
                return ComposableSingletons$DriveLabUiKt.labItemContent17((v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            case 6 -> {
                return ComposableSingletons$DriveLabUiKt.labButtonContent12((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 7 -> {
                return ComposableSingletons$DriveLabUiKt.labItemContent18((v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            // Branches 8 to 20 form an unbroken run of buttons numbered branch plus 5, so branch
            // 12 gives labButtonContent17 and branch 20 gives labButtonContent25.
            case 8 -> {
                return ComposableSingletons$DriveLabUiKt.labButtonContent13((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 9 -> {
                return ComposableSingletons$DriveLabUiKt.labButtonContent14((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 10 -> {
                return ComposableSingletons$DriveLabUiKt.labButtonContent15((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 11 -> {
                return ComposableSingletons$DriveLabUiKt.labButtonContent16((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 12 -> {
                return ComposableSingletons$DriveLabUiKt.labButtonContent17((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 13 -> {
                return ComposableSingletons$DriveLabUiKt.labButtonContent18((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 14 -> {
                return ComposableSingletons$DriveLabUiKt.labButtonContent19((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 15 -> {
                return ComposableSingletons$DriveLabUiKt.labButtonContent20((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 16 -> {
                return ComposableSingletons$DriveLabUiKt.labButtonContent21((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 17 -> {
                return ComposableSingletons$DriveLabUiKt.labButtonContent22((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 18 -> {
                return ComposableSingletons$DriveLabUiKt.labButtonContent23((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 19 -> {
                return ComposableSingletons$DriveLabUiKt.labButtonContent24((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 20 -> {
                return ComposableSingletons$DriveLabUiKt.labButtonContent25((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            // The only item route between branches 8 and 27; taking branch 21 here shifts the
            // button numbering that follows by one.
            case 21 -> {
                return ComposableSingletons$DriveLabUiKt.labItemContent19((v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            // Branches 22 to 26 are buttons numbered branch plus 4, one less than the earlier run
            // because item 19 took branch 21; branch 24 gives labButtonContent28.
            case 22 -> {
                return ComposableSingletons$DriveLabUiKt.labButtonContent26((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 23 -> {
                return ComposableSingletons$DriveLabUiKt.labButtonContent27((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 24 -> {
                return ComposableSingletons$DriveLabUiKt.labButtonContent28((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 25 -> {
                return ComposableSingletons$DriveLabUiKt.labButtonContent29((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 26 -> {
                return ComposableSingletons$DriveLabUiKt.labButtonContent30((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            // labItemContent20 is the highest item reached here; items 1 to 14 are routed by
            // ComposableFunction3Dispatcher instead.
            case 27 -> {
                return ComposableSingletons$DriveLabUiKt.labItemContent20((v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            case 28 -> {
                return ComposableSingletons$DriveLabUiKt.labButtonContent31((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            // Catches branch 29 and any unlisted value, such as 30 or -1, so an out-of-range
            // branch renders labButtonContent32 rather than throwing.
            default -> {
                return ComposableSingletons$DriveLabUiKt.labButtonContent32((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
        }
    }
}
