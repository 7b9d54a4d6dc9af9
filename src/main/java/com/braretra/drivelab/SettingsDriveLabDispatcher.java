/*
 * Captures settings and view model once and, on each invoke, forwards both plus the cast scope,
 * composer and changed arguments to one of nine setup items, returning that item's result. Every
 * route casts the scope to v.c_2, so unlike the mixed dispatchers the scope type does not depend
 * on the branch.
 */
package com.braretra.drivelab;

import q0.k_2;
import z4.f_2;

// Composable lambda bound to settings and view model, chosen by branch.
public final class SettingsDriveLabDispatcher
        implements f_2 {

    public final AppSettings settings;
    public final DriveLabViewModel viewModel;
    /**
     * Branch 0 gives the general item; branches 1 to 7 give the setupSettingsItem with the same
     * number, so 5 gives setupSettingsItem5; and 8, or any value outside 0 to 7, gives
     * setupDisplayItem.
     */
    public final int branch;

    public SettingsDriveLabDispatcher(AppSettings settings, DriveLabViewModel viewModel, int branch) {
        this.branch = branch;
        this.settings = settings;
        this.viewModel = viewModel;
    }

    @Override public Object invoke(Object scope, Object composer, Object changed) {
        switch (branch) {
            case 0 -> {
                return DriveLabUiKt.setupGeneralItem(settings, viewModel, (v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            case 1 -> {
                return DriveLabUiKt.setupSettingsItem1(settings, viewModel, (v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            case 2 -> {
                return DriveLabUiKt.setupSettingsItem2(settings, viewModel, (v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            case 3 -> {
                return DriveLabUiKt.setupSettingsItem3(settings, viewModel, (v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            case 4 -> {
                return DriveLabUiKt.setupSettingsItem4(settings, viewModel, (v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            case 5 -> {
                return DriveLabUiKt.setupSettingsItem5(settings, viewModel, (v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            case 6 -> {
                return DriveLabUiKt.setupSettingsItem6(settings, viewModel, (v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            case 7 -> {
                return DriveLabUiKt.setupSettingsItem7(settings, viewModel, (v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            default -> {
                // The fallback also covers negatives, so -1 renders the display item.
                return DriveLabUiKt.setupDisplayItem(settings, viewModel, (v.c_2) scope, (k_2) composer, (Integer) changed);
            }
        }
    }
}
