/*
 * Captures nine values for the track lab list and passes them to TrackLabUiKt.trackLabListContent
 * on every invoke, with the v.o_2 scope last. The constructor copies nothing, so the same
 * references go out on each call.
 */
package com.braretra.drivelab;

import java.util.List;

import q0.z0_2;

public final class TrackLabStateLambda implements z4.c_2 {
    public final boolean flag;
    public final TrackCourse course;
    public final boolean enabled;
    /**
     * All three state parameters arrive as z0_2. state and trackState are stored as q0.o2_2, while
     * playbackState keeps the z0_2 type.
     */
    public final q0.o2_2 state;
    public final DriveLabViewModel viewModel;
    public final z0_2 playbackState;
    public final q0.o2_2 trackState;
    public final AppSettings settings;
    public final List items;

    public TrackLabStateLambda(boolean flag, TrackCourse course, boolean enabled, z0_2 state, DriveLabViewModel viewModel, z0_2 playbackState, z0_2 trackState, AppSettings settings, List items) {
        this.flag = flag;
        this.course = course;
        this.enabled = enabled;
        this.state = state;
        this.viewModel = viewModel;
        this.playbackState = playbackState;
        this.trackState = trackState;
        this.settings = settings;
        this.items = items;
    }

    @Override
    public final Object invoke(Object scope) {
        // Arguments go out in constructor order, so reordering the constructor parameters without
        // changing this call changes what trackLabListContent receives.
        return TrackLabUiKt.trackLabListContent(this.flag, this.course, this.enabled, this.state, this.viewModel, this.playbackState, this.trackState, this.settings, this.items, (v.o_2) scope);
    }
}
