/*
 * Binds a TrackCourse, a boolean and a q0.o2_2 state to one of two TrackLabUiKt item functions,
 * chosen by mode, through the three-argument z4.f_2 interface. Mode 0 calls addLastLapItem and any
 * other mode calls addHeaderItem, both with the v.c_2 scope, the q0.k_2 value and the int taken
 * from the invoke arguments.
 */
package com.braretra.drivelab;

public final class TrackCourseFlagLambda implements z4.f_2 {
    public final TrackCourse course;
    public final boolean flag;
    public final q0.o2_2 state;
    public final int mode;

    public TrackCourseFlagLambda(TrackCourse trackCourse, boolean flag, q0.o2_2 state, int mode) {
        this.mode = mode;
        this.course = trackCourse;
        this.flag = flag;
        this.state = state;
    }

    @Override
    public final Object invoke(Object scopeArg, Object composerArg, Object changedArg) {
        v.c_2 lazyItemScope;
        q0.k_2 composer;
        switch (mode) {
            case 0:
                lazyItemScope = (v.c_2) scopeArg;
                composer = (q0.k_2) composerArg;
                int intValue = (Integer) changedArg;
                return TrackLabUiKt.addLastLapItem(this.course, this.flag, this.state, lazyItemScope, composer, intValue);
            default:
                lazyItemScope = (v.c_2) scopeArg;
                composer = (q0.k_2) composerArg;
                int intValue2 = (Integer) changedArg;
                return TrackLabUiKt.addHeaderItem(this.course, this.flag, this.state, lazyItemScope, composer, intValue2);
        }
    }
}
