/*
 * Each recognised driving maneuver carries an on-screen label, a spoken label, a base experience
 * value and a cooldown in milliseconds. The spoken form differs where the label would read badly
 * aloud. For example, J-turn is spoken as J turn and Reverse 180 as Reverse one eighty.
 */
package com.braretra.drivelab;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum ManeuverType {
    DONUT("Donut", "Donut", 35, 8000),
    BURNOUT("Burnout", "Burnout", 20, 7000),
    J_TURN("J-turn", "J turn", 45, 8000),
    REVERSE_180("Reverse 180", "Reverse one eighty", 65, 10000),
    SCANDINAVIAN_FLICK("Scandinavian flick", "Scandinavian flick", 70, 8000),
    HANDBRAKE_TURN("Handbrake-style turn", "Handbrake turn", 45, 6000),
    DRIFT_TRANSITION("Drift transition", "Drift transition", 30, 2000),
    TWO_WHEEL("Two-wheel drive", "Two wheels", 75, 10000),
    WHEELIE("Wheelie", "Wheelie", 65, 9000),
    STOPPIE("Stoppie", "Stoppie", 65, 9000),
    BARREL_ROLL("Barrel roll", "Barrel roll", 150, 12000),
    BACKFLIP("Backflip", "Backflip", 165, 12000),
    FRONT_FLIP("Front flip", "Front flip", 165, 12000),
    FLAT_SPIN("Flat spin", "Flat spin", 145, 12000),
    CLEAN_JUMP("Clean jump", "Clean jump", 55, 4000),
    BIG_JUMP("Big jump", "Big jump", 100, 7000),
    HARD_LANDING("Hard landing", "Hard landing", 25, 4000),
    NEAR_ROLLOVER_RECOVERY("Near-rollover recovery", "Great save", 90, 10000),
    HIGH_SPEED_SAVE("High-speed save", "High speed save", 95, 8000);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String label;
    private final String spokenLabel;
    /**
     * Base award before any scaling. It ranges from 20 for a burnout up to 165 for the backflip
     * and front flip.
     */
    private final int baseXp;
    /**
     * Cooldown in milliseconds, from 2000 for a drift transition up to 12000 for the barrel roll,
     * flips and flat spin.
     */
    private final long cooldownMs;

    private ManeuverType(String label, String spokenLabel, int baseXp, long cooldownMs) {
        this.label = label;
        this.spokenLabel = spokenLabel;
        this.baseXp = baseXp;
        this.cooldownMs = cooldownMs;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getSpokenLabel() {
        return this.spokenLabel;
    }

    public final int getBaseXp() {
        return this.baseXp;
    }

    public final long getCooldownMs() {
        return this.cooldownMs;
    }
}
