/*
 * Captures a time, a text and a changed mask so invoke(composer, changed) can call one of two
 * label composables. No constructor takes a variant; the parameter order decides it.
 */
package com.braretra.drivelab;

public final class ConnectionTestLambda implements z4.e_2 {
    // Selects which composable invoke() forwards to.
    public final int variant;
    public final long time;
    public final String text;
    public final int changedFlags;

    /**
     * Taking time before text sets variant 1, which leads to TrackLabUiKt.timeLabel.
     */
    public ConnectionTestLambda(long time, String text, int changedFlags) {
        this.variant = 1;
        this.time = time;
        this.text = text;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.variant) {
            case 0:
                return ConnectionTestUiKt.durationLabel(this.time, this.text, this.changedFlags, (q0.k_2) composer, (Integer) changed);
            default:
                return TrackLabUiKt.timeLabel(this.time, this.text, this.changedFlags, (q0.k_2) composer, (Integer) changed);
        }
    }

    /**
     * Taking text before time sets variant 0, which leads to ConnectionTestUiKt.durationLabel.
     */
    public ConnectionTestLambda(String text, long time, int changedFlags) {
        this.variant = 0;
        this.text = text;
        this.time = time;
        this.changedFlags = changedFlags;
    }
}
