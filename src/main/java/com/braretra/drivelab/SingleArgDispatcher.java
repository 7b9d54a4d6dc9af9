/*
 * Binds a branch to an untyped target and, on each invoke, casts both the target and the single
 * argument to the types that branch's callee needs, then returns that callee's result.
 */
package com.braretra.drivelab;

import java.util.LinkedHashSet;
import q0.z_2;
import z4.c_2;

// One-argument callback over a single captured target, chosen by branch.
public final class SingleArgDispatcher
        implements c_2 {

    public final int branch;
    /**
     * Not checked at construction; the target and the argument given to invoke must both match the
     * branch, so branch 1 needs a LinkedHashSet target and an AchievementDefinition argument.
     */
    public final Object target;

    public SingleArgDispatcher(int branch, Object target) {
        this.branch = branch;
        this.target = target;
    }

    @Override public Object invoke(Object argument) {
        switch (branch) {
            case 0 -> {
                return AppUpdateManager$downloadAndInstall$2$1.setDownloadProgress((AppUpdateManager) target, (Integer) argument);
            }
            case 1 -> {
                return AchievementCatalog.addUnlocked((LinkedHashSet) target, (AchievementDefinition) argument);
            }
            case 2 -> {
                return AchievementCatalog.isEarned((DriverProgress) target, (AchievementDefinition) argument);
            }
            case 3 -> {
                return DriveLabUiKt.soundEffectsHost((AppSoundController) target, (z_2) argument);
            }
            default -> {
                return TelemetryCoreKt.pairInterfaceAddress((java.net.NetworkInterface) target, (java.net.InetAddress) argument);
            }
        }
    }
}
