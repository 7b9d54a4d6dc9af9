/*
 * Captures a list and the app settings so invoke(scope, composer, changed) can draw one of two
 * settings items. Variant 0 calls DriveLabUiKt.firstSettingsItem, and any other value calls
 * secondSettingsItem. Both receive the same arguments in the same order, with scope cast to v.c_2.
 */
package com.braretra.drivelab;

import java.util.List;

public final class DriveLabSettingsLambda implements z4.f_2 {
    // Selects which list item invoke() forwards to.
    public final int variant;
    public final List items;
    public final AppSettings settings;

    public DriveLabSettingsLambda(List items, AppSettings appSettings, int variant) {
        this.variant = variant;
        this.items = items;
        this.settings = appSettings;
    }

    @Override
    public final Object invoke(Object scope, Object composer, Object changed) {
        switch (this.variant) {
            case 0:
                return DriveLabUiKt.firstSettingsItem(this.items, this.settings, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            default:
                return DriveLabUiKt.secondSettingsItem(this.items, this.settings, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
        }
    }
}
