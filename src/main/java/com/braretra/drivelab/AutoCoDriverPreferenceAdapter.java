/*
 * Forwards a one-argument callback to one of three AutoCoDriverKt handlers, chosen by the
 * caseIndex fixed at construction. Each call passes along the same captured preferences and store.
 */
package com.braretra.drivelab;

import android.content.SharedPreferences;

import q0.z0_2;

public final class AutoCoDriverPreferenceAdapter implements z4.c_2 {

    public final int caseIndex;
    public final SharedPreferences preferences;
    public final z0_2 store;

    public AutoCoDriverPreferenceAdapter(SharedPreferences preferences, z0_2 store, int caseIndex) {
        this.caseIndex = caseIndex;
        this.preferences = preferences;
        this.store = store;
    }

    @Override
    public final Object invoke(Object value) {
        switch (caseIndex) {
            case 0:
                return AutoCoDriverKt.selectTiming(preferences, store, (AutoCoDriverTiming) value);
            case 1:
                return AutoCoDriverKt.previewDetail(preferences, store, (AutoCoDriverDetail) value);
            // Any index other than 0 or 1 lands here, so the value must be an AutoCoDriverTiming
            // or the cast throws.
            default:
                return AutoCoDriverKt.previewTiming(preferences, store, (AutoCoDriverTiming) value);
        }
    }
}
