/*
 * Binds a TrackCourse, a boolean, a q0.o2_2 state and an untyped settings value to one of three
 * TrackLabUiKt item functions, chosen by mode, through the three-argument z4.f_2 interface. The
 * settings field changes meaning with mode: modes 0 and 1 cast it to AppSettings, while every
 * other mode casts it to a List of finish timings.
 */
package com.braretra.drivelab;

import java.util.List;

public final class TrackCourseLambda implements z4.f_2 {
    public final TrackCourse course;
    public final Object settings;
    public final boolean flag;
    public final q0.o2_2 state;
    public final int mode;

    /**
     * This constructor takes mode from the caller and does not check settings against it, so a
     * List passed with mode 0 or 1 fails only when invoke casts it.
     */
    public TrackCourseLambda(TrackCourse trackCourse, boolean flag, Object settings, q0.o2_2 state, int mode) {
        this.mode = mode;
        this.course = trackCourse;
        this.flag = flag;
        this.settings = settings;
        this.state = state;
    }

    /**
     * Always sets mode 1, so invoke calls addAutoCoDriverCardItem; it takes settings before flag,
     * unlike the other constructor.
     */
    public TrackCourseLambda(TrackCourse trackCourse, AppSettings appSettings, boolean flag, q0.o2_2 state) {
        this.mode = 1;
        this.course = trackCourse;
        this.settings = appSettings;
        this.flag = flag;
        this.state = state;
    }

    @Override
    public final Object invoke(Object scopeArg, Object composerArg, Object changedArg) {
        v.c_2 lazyItemScope;
        q0.k_2 composer;
        switch (mode) {
            case 0: {
                AppSettings appSettings = (AppSettings) this.settings;
                lazyItemScope = (v.c_2) scopeArg;
                composer = (q0.k_2) composerArg;
                int intValue = (Integer) changedArg;
                return TrackLabUiKt.addCourseSettingsItem(this.course, appSettings, this.flag, this.state, lazyItemScope, composer, intValue);
            }
            case 1: {
                AppSettings appSettings = (AppSettings) this.settings;
                lazyItemScope = (v.c_2) scopeArg;
                composer = (q0.k_2) composerArg;
                int intValue = (Integer) changedArg;
                return TrackLabUiKt.addAutoCoDriverCardItem(this.course, appSettings, this.flag, this.state, lazyItemScope, composer, intValue);
            }
            default: {
                List finishTimings = (List) this.settings;
                lazyItemScope = (v.c_2) scopeArg;
                composer = (q0.k_2) composerArg;
                int intValue = (Integer) changedArg;
                return TrackLabUiKt.addCourseMapItem(this.course, this.flag, finishTimings, this.state, lazyItemScope, composer, intValue);
            }
        }
    }
}
