/*
 * Maps a fixed int to one of thirty singleton bodies spread over five UI sources and forwards the
 * cast scope, composer and changed arguments, returning whatever the chosen body returns. Branches
 * are grouped by source: 0 to 3 AutoCoDriver, 4 and 5 AutomaticDriveSession, 6 ConnectionTestUi, 7
 * DriveIntelligence and 8 onward DriveLabUi. The caller must supply a scope of the type that
 * branch casts to, t.g1_2 or v.c_2, or a ClassCastException is thrown.
 */
package com.braretra.drivelab;

import q0.k_2;
import z4.f_2;

// Routes a composable lambda call to one of the stateless singleton bodies, chosen by branch.
public final class ComposableFunction3Dispatcher
        implements f_2 {

    /**
     * Read on every invoke and never changed; it is not validated, so anything past 28 or below 0
     * selects the default route.
     */
    public final int branch;

    public ComposableFunction3Dispatcher(int branch) {
        this.branch = branch;
    }

    /**
     * Only the branch field of this object is read, so one instance can be invoked repeatedly and
     * always takes the same route.
     */
    @Override public Object invoke(Object scope, Object composer, Object changed) {
        switch (branch) {
            // Branches 0 through 8 all cast the scope to t.g1_2; the first v.c_2 route is branch
            // 9.
            case 0 -> {
                return ComposableSingletons$AutoCoDriverKt.coDriverButtonContent1((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 1 -> {
                return ComposableSingletons$AutoCoDriverKt.coDriverButtonContent2((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 2 -> {
                return ComposableSingletons$AutoCoDriverKt.coDriverButtonContent3((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 3 -> {
                return ComposableSingletons$AutoCoDriverKt.coDriverButtonContent4((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 4 -> {
                return ComposableSingletons$AutomaticDriveSessionKt.driveSessionButtonContent1((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 5 -> {
                return ComposableSingletons$AutomaticDriveSessionKt.driveSessionButtonContent2((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 6 -> {
                return ComposableSingletons$ConnectionTestUiKt.connectionTestButtonContent((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 7 -> {
                return ComposableSingletons$DriveIntelligenceKt.driveIntelligenceButtonContent((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 8 -> {
                // Start of the DriveLabUi range, which covers labButtonContent1 to 8 and
                // labItemContent1 to 14; ComposableDriveLabDispatcher continues from
                // labButtonContent9 and labItemContent15.
                return ComposableSingletons$DriveLabUiKt.labButtonContent1((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 9 -> {
                return ComposableSingletons$DriveLabUiKt.labItemContent1((v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            case 10 -> {
                return ComposableSingletons$DriveLabUiKt.labButtonContent2((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 11 -> {
                return ComposableSingletons$DriveLabUiKt.labItemContent2((v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            case 12 -> {
                return ComposableSingletons$DriveLabUiKt.labItemContent3((v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            case 13 -> {
                return ComposableSingletons$DriveLabUiKt.labButtonContent3((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 14 -> {
                // Branches 14 to 18 are consecutive items, labItemContent4 to 8, so the item
                // number is branch minus 10 across that run; branch 16 gives labItemContent6.
                return ComposableSingletons$DriveLabUiKt.labItemContent4((v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            case 15 -> {
                return ComposableSingletons$DriveLabUiKt.labItemContent5((v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            case 16 -> {
                return ComposableSingletons$DriveLabUiKt.labItemContent6((v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            case 17 -> {
                return ComposableSingletons$DriveLabUiKt.labItemContent7((v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            case 18 -> {
                return ComposableSingletons$DriveLabUiKt.labItemContent8((v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            case 19 -> {
                return ComposableSingletons$DriveLabUiKt.labButtonContent4((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 20 -> {
                return ComposableSingletons$DriveLabUiKt.labItemContent9((v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            case 21 -> {
                return ComposableSingletons$DriveLabUiKt.labItemContent10((v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            case 22 -> {
                return ComposableSingletons$DriveLabUiKt.labButtonContent5((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 23 -> {
                return ComposableSingletons$DriveLabUiKt.labItemContent11((v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            case 24 -> {
                return ComposableSingletons$DriveLabUiKt.labButtonContent6((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 25 -> {
                // Items 12 to 14 at branches 25 to 27 again run consecutively, the item number
                // being branch minus 13.
                return ComposableSingletons$DriveLabUiKt.labItemContent12((v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            case 26 -> {
                return ComposableSingletons$DriveLabUiKt.labItemContent13((v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            case 27 -> {
                return ComposableSingletons$DriveLabUiKt.labItemContent14((v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            case 28 -> {
                // Branch 28 is the last explicit case; button 7 here and button 8 in the default
                // close the DriveLabUi button run.
                return ComposableSingletons$DriveLabUiKt.labButtonContent7((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            default -> {
                // Serves branch 29 and any other unlisted value, for example 50, so
                // labButtonContent8 is the fallback for out-of-range input.
                return ComposableSingletons$DriveLabUiKt.labButtonContent8((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
        }
    }
}
