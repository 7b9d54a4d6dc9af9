/*
 * Routes a one-argument callback to one of four AutoCoDriverKt handlers chosen by caseIndex. Every
 * handler receives the same preferences and the two stores captured at construction, plus the
 * value cast to the type that handler expects. Because caseIndex is final, one instance serves a
 * single handler for its whole life.
 */
package com.braretra.drivelab;

import android.content.SharedPreferences;

import q0.z0_2;

public final class AutoCoDriverVoiceDispatcher implements z4.c_2 {

    /**
     * Picks the invoke branch: 0 voice rate, 1 option toggle, 2 detail, anything else voice-rate
     * preview.
     */
    public final int caseIndex;
    public final SharedPreferences preferences;
    public final z0_2 primaryStore;
    public final z0_2 secondaryStore;

    public AutoCoDriverVoiceDispatcher(
        SharedPreferences preferences,
        z0_2 primaryStore,
        z0_2 secondaryStore,
        int caseIndex
    ) {
        this.caseIndex = caseIndex;
        this.preferences = preferences;
        this.primaryStore = primaryStore;
        this.secondaryStore = secondaryStore;
    }

    @Override
    public final Object invoke(Object value) {
        switch (caseIndex) {
            case 0:
                return AutoCoDriverKt.selectVoiceRate(
                    preferences,
                    primaryStore,
                    secondaryStore,
                    (AutoCoDriverVoiceRate) value
                );
            case 1:
                {
                    // Unboxing throws NullPointerException on null and ClassCastException on a
                    // non-Boolean value.
                    boolean enabled = (Boolean) value;
                    return AutoCoDriverKt.toggleOption(
                        preferences,
                        primaryStore,
                        secondaryStore,
                        enabled
                    );
                }
            case 2:
                return AutoCoDriverKt.selectDetail(
                    preferences,
                    primaryStore,
                    secondaryStore,
                    (AutoCoDriverDetail) value
                );
            // Every index other than 0, 1 or 2 reaches this preview handler, so the value must be
            // an AutoCoDriverVoiceRate.
            default:
                return AutoCoDriverKt.previewVoiceRateOption(
                    preferences,
                    primaryStore,
                    secondaryStore,
                    (AutoCoDriverVoiceRate) value
                );
        }
    }
}
