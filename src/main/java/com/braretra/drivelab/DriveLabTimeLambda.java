/*
 * Passes a stored time in milliseconds and a mode to DriveLabUiKt.timeLabel on every invoke.
 */
package com.braretra.drivelab;

public final class DriveLabTimeLambda implements z4.e_2 {
    public final long timeMillis;
    public final int mode;

    /**
     * Takes mode first, while timeLabel receives timeMillis first.
     */
    public DriveLabTimeLambda(int mode, long timeMillis) {
        this.timeMillis = timeMillis;
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        return DriveLabUiKt.timeLabel(this.timeMillis, this.mode, (q0.k_2) composer, (Integer) changed);
    }
}
