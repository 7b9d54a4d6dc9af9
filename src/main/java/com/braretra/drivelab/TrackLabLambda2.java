/*
 * Binds a track index to the sector, lap or corner label function in TrackLabUiKt, chosen by kind,
 * and forwards it with composer and changed.
 */
package com.braretra.drivelab;

public final class TrackLabLambda2 implements z4.e_2 {
    public final int kind;
    public final int index;

    public TrackLabLambda2(int index, int kind) {
        this.kind = kind;
        this.index = index;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.kind) {
            case 0:
                return TrackLabUiKt.trackSectorLabel(this.index, (q0.k_2) composer, (Integer) changed);
            case 1:
                return TrackLabUiKt.trackLapLabel(this.index, (q0.k_2) composer, (Integer) changed);
            // Kind 2 and any unmatched value call trackCornerLabel.
            default:
                return TrackLabUiKt.trackCornerLabel(this.index, (q0.k_2) composer, (Integer) changed);
        }
    }
}
