package com.braretra.drivelab;

import q0.k_2;
import z4.f_2;

// Composable lambda bound to settings and view model, chosen by branch.
public final class SettingsDriveLabDispatcher
        implements f_2 {

    public final AppSettings settings;
    public final DriveLabViewModel viewModel;
    /**
     * Branch 0 is the general item and 1 to 7 map to settings items 1 to 7. Any other value,
     * negatives included, yields the display item.
     */
    public final int branch;

    public SettingsDriveLabDispatcher(AppSettings settings, DriveLabViewModel viewModel, int branch) {
        this.branch = branch;
        this.settings = settings;
        this.viewModel = viewModel;
    }

    /**
     * All branches read the same captured settings and view model. The call supplies only the
     * v.c_2, the k_2 and the Integer, and a wrong type for any of them throws ClassCastException.
     */
    @Override public Object invoke(Object p0, Object p1, Object p2) {
        switch (branch) {
            case 0 -> {
                return DriveLabUiKt.setupGeneralItem((AppSettings) settings, (DriveLabViewModel) viewModel, (v.c_2) p0, (k_2) p1, (Integer) p2);
            }
            case 1 -> {
                return DriveLabUiKt.setupSettingsItem1((AppSettings) settings, (DriveLabViewModel) viewModel, (v.c_2) p0, (k_2) p1, (Integer) p2);
            }
            case 2 -> {
                return DriveLabUiKt.setupSettingsItem2((AppSettings) settings, (DriveLabViewModel) viewModel, (v.c_2) p0, (k_2) p1, (Integer) p2);
            }
            case 3 -> {
                return DriveLabUiKt.setupSettingsItem3((AppSettings) settings, (DriveLabViewModel) viewModel, (v.c_2) p0, (k_2) p1, (Integer) p2);
            }
            case 4 -> {
                return DriveLabUiKt.setupSettingsItem4((AppSettings) settings, (DriveLabViewModel) viewModel, (v.c_2) p0, (k_2) p1, (Integer) p2);
            }
            case 5 -> {
                return DriveLabUiKt.setupSettingsItem5((AppSettings) settings, (DriveLabViewModel) viewModel, (v.c_2) p0, (k_2) p1, (Integer) p2);
            }
            case 6 -> {
                return DriveLabUiKt.setupSettingsItem6((AppSettings) settings, (DriveLabViewModel) viewModel, (v.c_2) p0, (k_2) p1, (Integer) p2);
            }
            case 7 -> {
                return DriveLabUiKt.setupSettingsItem7((AppSettings) settings, (DriveLabViewModel) viewModel, (v.c_2) p0, (k_2) p1, (Integer) p2);
            }
            default -> {
                return DriveLabUiKt.setupDisplayItem((AppSettings) settings, (DriveLabViewModel) viewModel, (v.c_2) p0, (k_2) p1, (Integer) p2);
            }
        }
    }
}
