/*
 * Captures a course, its lab state, a unit system, a flag and a changed mask so invoke(composer,
 * changed) can draw one of four composables with the same arguments. Variants 0–2 call the
 * AutoCoDriverKt functions runtimeHostContent, rerunRuntimeHost and autoCoDriverCard, and any
 * other value calls TrackLabUiKt.trackCourseCard.
 */
package com.braretra.drivelab;

public final class TrackLabLambda implements z4.e_2 {
    // Selects which composable invoke() forwards to.
    public final int variant;
    public final TrackCourse course;
    public final TrackLabState state;
    public final UnitSystem unitSystem;
    public final boolean flag;
    public final int changedFlags;

    /**
     * In this general constructor the caller picks the variant, and course comes before state.
     */
    public TrackLabLambda(TrackCourse trackCourse, TrackLabState trackLabState, UnitSystem unitSystem, boolean flag, int changedFlags, int variant) {
        this.variant = variant;
        this.course = trackCourse;
        this.state = trackLabState;
        this.unitSystem = unitSystem;
        this.flag = flag;
        this.changedFlags = changedFlags;
    }

    /**
     * Taking state before course and flag before unitSystem fixes variant 3, so this constructor
     * always leads to trackCourseCard.
     */
    public TrackLabLambda(TrackLabState trackLabState, TrackCourse trackCourse, boolean flag, UnitSystem unitSystem, int changedFlags) {
        this.variant = 3;
        this.state = trackLabState;
        this.course = trackCourse;
        this.flag = flag;
        this.unitSystem = unitSystem;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.variant) {
            case 0:
                return AutoCoDriverKt.runtimeHostContent(this.course, this.state, this.unitSystem, this.flag, this.changedFlags, (q0.k_2) composer, (Integer) changed);
            case 1:
                return AutoCoDriverKt.rerunRuntimeHost(this.course, this.state, this.unitSystem, this.flag, this.changedFlags, (q0.k_2) composer, (Integer) changed);
            case 2:
                return AutoCoDriverKt.autoCoDriverCard(this.course, this.state, this.unitSystem, this.flag, this.changedFlags, (q0.k_2) composer, (Integer) changed);
            default:
                return TrackLabUiKt.trackCourseCard(this.course, this.state, this.unitSystem, this.flag, this.changedFlags, (q0.k_2) composer, (Integer) changed);
        }
    }
}
