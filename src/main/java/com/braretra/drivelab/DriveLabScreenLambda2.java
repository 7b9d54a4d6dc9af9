/*
 * Stores eight untyped slots and a changed mask so invoke(composer, changed) can call one of three
 * large screen composables. Each slot's meaning depends on the variant. Variant 0 reads settings,
 * a frame, a connection state, an analyzer state, a list, progress, the view model and padding.
 * Variant 1 reads brake metrics first and settings fourth. Any other value reads license and
 * update state, a text and five callbacks. Nothing checks the slots at construction, so a mismatch
 * surfaces only as a ClassCastException inside invoke().
 */
package com.braretra.drivelab;

import java.util.List;

public final class DriveLabScreenLambda2 implements z4.e_2 {
    // Selects which composable invoke() forwards to.
    public final int variant;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final Object sixth;
    public final Object seventh;
    public final Object eighth;
    public final int changedFlags;

    /**
     * This typed constructor fixes variant 1, so the stored order is the one brakeScreenContent
     * expects.
     */
    public DriveLabScreenLambda2(BrakeMetrics brakeMetrics, TelemetryFrame telemetryFrame, com.braretra.drivelab.ConnectionState connectionState, AppSettings appSettings, String text, List list, DriverProgress driverProgress, DriveLabViewModel driveLabViewModel, int changedFlags) {
        this.variant = 1;
        this.first = brakeMetrics;
        this.second = telemetryFrame;
        this.third = connectionState;
        this.fourth = appSettings;
        this.fifth = text;
        this.sixth = list;
        this.seventh = driverProgress;
        this.eighth = driveLabViewModel;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.variant) {
            case 0:
                return DriveLabUiKt.LiveDashboardEntry((AppSettings) this.first, (TelemetryFrame) this.second, (com.braretra.drivelab.ConnectionState) this.third, (AnalyzerState) this.fourth, (List) this.fifth, (DriverProgress) this.sixth, (DriveLabViewModel) this.seventh, (t.y0_2) this.eighth, this.changedFlags, (q0.k_2) composer, (Integer) changed);
            case 1:
                return DriveLabUiKt.brakeScreenContent((BrakeMetrics) this.first, (TelemetryFrame) this.second, (com.braretra.drivelab.ConnectionState) this.third, (AppSettings) this.fourth, (String) this.fifth, (List) this.sixth, (DriverProgress) this.seventh, (DriveLabViewModel) this.eighth, this.changedFlags, (q0.k_2) composer, (Integer) changed);
            default:
                return LicenseUiKt.RenderLicenseActivationScreen((LicenseState) this.first, (UpdateState) this.second, (String) this.third, (z4.c_2) this.fourth, (z4.c_2) this.fifth, (z4.a_2) this.sixth, (z4.a_2) this.seventh, (z4.a_2) this.eighth, this.changedFlags, (q0.k_2) composer, (Integer) changed);
        }
    }

    /**
     * General constructor for variant 0 and the default branch. The caller must place values in
     * the slot order that the chosen branch casts them to.
     */
    public DriveLabScreenLambda2(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth, Object seventh, Object eighth, int changedFlags, int variant) {
        this.variant = variant;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
        this.seventh = seventh;
        this.eighth = eighth;
        this.changedFlags = changedFlags;
    }
}
