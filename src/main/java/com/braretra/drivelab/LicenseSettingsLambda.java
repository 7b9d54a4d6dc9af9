/*
 * Holds settings, license state and view model and, when invoked, forwards them in that fixed
 * order, with the cast scope, composer and changed arguments, to either the license settings panel
 * or the license settings section.
 */
package com.braretra.drivelab;

import q0.k_2;
import z4.f_2;

// Composable lambda bound to settings, license state and view model; the constructor used picks the branch.
public final class LicenseSettingsLambda
        implements f_2 {

    public final AppSettings settings;
    public final LicenseState licenseState;
    public final DriveLabViewModel viewModel;
    public final int branch;

    public LicenseSettingsLambda(AppSettings settings, LicenseState licenseState, DriveLabViewModel viewModel) {
        this.branch = 0;
        this.settings = settings;
        this.licenseState = licenseState;
        this.viewModel = viewModel;
    }

    /**
     * Differs from the other constructor only in the order of its first two parameters, so
     * argument order at the call site alone selects branch 1; invoke still passes settings first.
     */
    public LicenseSettingsLambda(LicenseState licenseState, AppSettings settings, DriveLabViewModel viewModel) {
        this.branch = 1;
        this.licenseState = licenseState;
        this.settings = settings;
        this.viewModel = viewModel;
    }

    @Override public Object invoke(Object scope, Object composer, Object changed) {
        switch (branch) {
            case 0 -> {
                return DriveLabUiKt.licenseSettingsPanel(settings, licenseState, viewModel, (v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            default -> {
                return DriveLabUiKt.licenseSettingsSection(settings, licenseState, viewModel, (v.c_2) scope, (k_2) composer, (Integer) changed);
            }
        }
    }
}
