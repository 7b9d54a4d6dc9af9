/*
 * Formats a race time in seconds as minutes:seconds.milliseconds, with an em dash for null or
 * negative input.
 */
package com.braretra.drivelab;

public final class RaceLinkRaceEngineKt {
    public static final String formatRaceLinkTime(Double seconds) {
        if (seconds != null && !(seconds < 0.0)) {
            // Truncates toward zero, so 83.4567 s gives 83456 ms, shown as 1:23.456.
            long ms = (long)(seconds * 1000.0);
            ms = ms < 0L ? 0L : ms;
            long minutes = ms / 60000L;
            long secs = ms % 60000L / 1000L;
            ms %= 1000L;
            return String.format("%d:%02d.%03d", minutes, secs, ms);
        }
        return "\u2014";
    }
}
