/*
 * Pairs a branch with an untyped target and, when invoked, casts the target to the type that
 * branch's callee expects and returns the callee's result.
 */
package com.braretra.drivelab;

import z4.a_2;

// No-argument callback over a single captured target, chosen by branch.
public final class NoArgActionDispatcher
        implements a_2 {

    public final int branch;
    /**
     * Typed only as Object, so nothing checks it against the branch at construction; a mismatch,
     * such as branch 3 with a target that is not SharedPreferences, throws ClassCastException in
     * invoke.
     */
    public final Object target;

    public NoArgActionDispatcher(int branch, Object target) {
        this.branch = branch;
        this.target = target;
    }

    @Override public Object invoke() {
        switch (branch) {
            case 0 -> {
                return AppUpdateManager.createClient((AppUpdateManager) target);
            }
            case 1 -> {
                return DriveLabUiKt.deriveStateValue((q0.o2_2) target);
            }
            case 2 -> {
                return LicenseManager.createClient((LicenseManager) target);
            }
            case 3 -> {
                return UpdateUiKt.seenReleaseState((android.content.SharedPreferences) target);
            }
            default -> {
                return UpdateUiKt.downloadProgressFraction((UpdateState) target);
            }
        }
    }
}
