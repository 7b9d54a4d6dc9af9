/*
 * Chooses, from a fixed int, one of thirty named singleton bodies drawn from four UI sources and
 * passes the cast scope, composer and changed arguments through, returning the body's result as
 * is. Branches 0 to 6 go to DriveLabUi, 7 to 13 to EditionUi, 14 to 27 to LicenseUi, and 28 plus
 * every other value to RaceLinkUi. Five routes cast the scope to v.c_2 and the rest to t.g1_2, so
 * a branch and its scope type must agree.
 */
package com.braretra.drivelab;

import q0.k_2;
import z4.f_2;

// Routes a composable lambda call to one of the stateless singleton bodies, chosen by branch.
public final class ComposableSingletonsDispatcher
        implements f_2 {

    /**
     * Unchecked and final; any value beyond 28, or negative, resolves to raceInvitesSubheading
     * through the default route.
     */
    public final int branch;

    public ComposableSingletonsDispatcher(int branch) {
        this.branch = branch;
    }

    /**
     * A mismatched scope throws ClassCastException at the cast; for instance branch 3 expects
     * v.c_2, so passing a t.g1_2 scope fails before achievementVaultHeader runs.
     */
    @Override public Object invoke(Object scope, Object composer, Object changed) {
        switch (branch) {
            case 0 -> {
                return ComposableSingletons$DriveLabUiKt.resetDragLabButton((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 1 -> {
                return ComposableSingletons$DriveLabUiKt.resetBrakeLabButton((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 2 -> {
                return ComposableSingletons$DriveLabUiKt.resetDriftLabButton((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 3 -> {
                // Branches 3 to 5 form the only run of v.c_2 routes before 28; the reset buttons
                // at 0 to 2 and at 6 take t.g1_2.
                return ComposableSingletons$DriveLabUiKt.achievementVaultHeader((v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            case 4 -> {
                return ComposableSingletons$DriveLabUiKt.driverCoachHeader((v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            case 5 -> {
                return ComposableSingletons$DriveLabUiKt.coachHowItWorksInfo((v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            case 6 -> {
                return ComposableSingletons$DriveLabUiKt.resetDriverCoachButton((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 7 -> {
                // Start of the seven EditionUi routes, branches 7 to 13, all with a t.g1_2 scope.
                return ComposableSingletons$EditionUiKt.seeFullEditionButtonContent((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 8 -> {
                return ComposableSingletons$EditionUiKt.getFullLicenseButtonContent((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 9 -> {
                return ComposableSingletons$EditionUiKt.unlockFullEditionButtonContent((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 10 -> {
                return ComposableSingletons$EditionUiKt.getFullVersionButtonContent((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 11 -> {
                return ComposableSingletons$EditionUiKt.licenseKeyButtonContent((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 12 -> {
                return ComposableSingletons$EditionUiKt.getFullLicenseAltButtonContent((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 13 -> {
                return ComposableSingletons$EditionUiKt.continueFreeButtonContent((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 14 -> {
                // Start of the fourteen LicenseUi routes, branches 14 to 27, every one of them
                // casting the scope to t.g1_2.
                return ComposableSingletons$LicenseUiKt.importButton((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 15 -> {
                return ComposableSingletons$LicenseUiKt.cancelActionButton((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 16 -> {
                // Similar bodies sit on separate branches: copy request at 16 and 18, buy license
                // key at 17 and 24, cancel at 15 and 27, so the caller's number alone decides
                // which one renders.
                return ComposableSingletons$LicenseUiKt.copyRequestButton((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 17 -> {
                return ComposableSingletons$LicenseUiKt.buyLicenseKeyButton((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 18 -> {
                return ComposableSingletons$LicenseUiKt.copyRequestCodeButton((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 19 -> {
                return ComposableSingletons$LicenseUiKt.returnToFreeEditionButton((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 20 -> {
                return ComposableSingletons$LicenseUiKt.importOfflineActivationButton((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 21 -> {
                return ComposableSingletons$LicenseUiKt.tryFullDemoModeButton((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 22 -> {
                return ComposableSingletons$LicenseUiKt.refreshButton((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 23 -> {
                return ComposableSingletons$LicenseUiKt.offlineButton((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 24 -> {
                return ComposableSingletons$LicenseUiKt.buyLicenseKeyOutlinedButton((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 25 -> {
                return ComposableSingletons$LicenseUiKt.deactivateDeviceButton((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 26 -> {
                return ComposableSingletons$LicenseUiKt.deactivateButton((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 27 -> {
                return ComposableSingletons$LicenseUiKt.cancelTextButton((t.g1_2) scope, (k_2) composer, (Integer) changed);
            }
            case 28 -> {
                // Branch 28 and the default are the two RaceLinkUi routes, and both cast to v.c_2,
                // unlike the license buttons just before them.
                return ComposableSingletons$RaceLinkUiKt.raceLinkHeader((v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            default -> {
                // Reached for branch 29 and for every unlisted value, so bad input renders
                // raceInvitesSubheading instead of raising an error.
                return ComposableSingletons$RaceLinkUiKt.raceInvitesSubheading((v.c_2) scope, (k_2) composer, (Integer) changed);
            }
        }
    }
}
