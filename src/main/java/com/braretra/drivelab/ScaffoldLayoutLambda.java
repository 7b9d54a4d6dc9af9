/*
 * One class serves seven two-argument callbacks. Each constructor stores its arguments in the same
 * eight shared fields under a fixed mode, or under a caller-given mode for the last one. invoke
 * then switches on that mode, casts the fields back and calls one screen function. Modes 0 to 5
 * take the first argument as a composer and the second as Integer change flags. The default
 * branch, reached by mode 6, takes a measure scope and constraints instead. It measures top bar,
 * snackbar, FAB, bottom bar and body, places the FAB, works out bottom offsets and padding, and
 * returns the resulting layout.
 */
package com.braretra.drivelab;

import java.util.List;

import n0.i2;

import o4.t_2;

import t.a1_2;

public final class ScaffoldLayoutLambda implements z4.e_2 {
    /**
     * Selects the invoke branch. What each field holds depends on it, so a field must be read only
     * through the casts of the branch that matches the constructor used.
     */
    public final int mode;
    public final Object analysis;
    public final Object connection;
    public final Object extra;
    public final Object label;
    public final Object settings;
    public final Object telemetry;
    public final Object viewModel;
    public final int variant;

    /**
     * Mode 2: license state goes in telemetry, update state in analysis and padding values in
     * extra, matching the setupLicenseSection branch.
     */
    public ScaffoldLayoutLambda(AppSettings appSettings, ConnectionState connectionState, String label, LicenseState licenseState, UpdateState updateState, DriveLabViewModel driveLabViewModel, t.y0_2 paddingValues, int variant) {
        this.mode = 2;
        this.settings = appSettings;
        this.connection = connectionState;
        this.label = label;
        this.telemetry = licenseState;
        this.analysis = updateState;
        this.viewModel = driveLabViewModel;
        this.extra = paddingValues;
        this.variant = variant;
    }

    /**
     * Mode 1: driver progress is kept in label and padding values in extra for cockpitScreen.
     */
    public ScaffoldLayoutLambda(AppSettings appSettings, TelemetryFrame telemetryFrame, ConnectionState connectionState, AnalyzerState analyzerState, DriverProgress driverProgress, DriveLabViewModel driveLabViewModel, t.y0_2 paddingValues, int variant) {
        this.mode = 1;
        this.settings = appSettings;
        this.telemetry = telemetryFrame;
        this.connection = connectionState;
        this.analysis = analyzerState;
        this.label = driverProgress;
        this.viewModel = driveLabViewModel;
        this.extra = paddingValues;
        this.variant = variant;
    }

    /**
     * Mode 3: drift metrics go in analysis and driver progress in extra for driftLab.
     */
    public ScaffoldLayoutLambda(DriftMetrics driftMetrics, TelemetryFrame telemetryFrame, ConnectionState connectionState, AppSettings appSettings, String label, DriverProgress driverProgress, DriveLabViewModel driveLabViewModel, int variant) {
        this.analysis = driftMetrics;
        this.telemetry = telemetryFrame;
        this.connection = connectionState;
        this.settings = appSettings;
        this.label = label;
        this.extra = driverProgress;
        this.viewModel = driveLabViewModel;
        this.variant = variant;
        this.mode = 3;
    }

    /**
     * Mode 6: the insets, the slot lambdas and the padding holder are spread over the fields, with
     * the FAB position stored in variant.
     */
    public ScaffoldLayoutLambda(t.r1_2 windowInsets, z4.e_2 topBar, z4.e_2 snackbarHost, z4.e_2 floatingActionButton, int fabPosition, z4.e_2 bottomBar, i2 paddingState, z4.e_2 content) {
        this.mode = 6;
        this.telemetry = windowInsets;
        this.connection = topBar;
        this.analysis = snackbarHost;
        this.settings = floatingActionButton;
        this.variant = fabPosition;
        this.label = bottomBar;
        this.extra = paddingState;
        this.viewModel = content;
    }

    /**
     * Mode 5: license state, request code and five callbacks for RenderLicenseSettingsCard, with
     * the two z4.c_2 callbacks in settings and viewModel.
     */
    public ScaffoldLayoutLambda(LicenseState licenseState, String requestCode, z4.a_2 onRefresh, z4.a_2 onDeactivate, z4.c_2 onImportOffline, z4.a_2 onLeaveDemo, z4.c_2 onActivate, int variant) {
        this.mode = 5;
        this.telemetry = licenseState;
        this.label = requestCode;
        this.connection = onRefresh;
        this.analysis = onDeactivate;
        this.settings = onImportOffline;
        this.extra = onLeaveDemo;
        this.viewModel = onActivate;
        this.variant = variant;
    }

    /**
     * The only constructor that takes the mode from its caller. It serves modes 0 and 4; extra
     * must be a List for mode 0 and a DriverProgress for mode 4.
     */
    public ScaffoldLayoutLambda(TelemetryFrame telemetryFrame, ConnectionState connectionState, DynamicsMetrics dynamicsMetrics, AppSettings appSettings, String label, Object extra, DriveLabViewModel driveLabViewModel, int variant, int mode) {
        this.mode = mode;
        this.telemetry = telemetryFrame;
        this.connection = connectionState;
        this.analysis = dynamicsMetrics;
        this.settings = appSettings;
        this.label = label;
        this.extra = extra;
        this.viewModel = driveLabViewModel;
        this.variant = variant;
    }

    @Override
    public final Object invoke(Object composerOrScope, Object changedOrConstraints) {
        switch (mode) {
            case 0:
                TelemetryFrame telemetryFrame = (TelemetryFrame) telemetry;
                ConnectionState connectionState = (ConnectionState) connection;
                DynamicsMetrics dynamicsMetrics = (DynamicsMetrics) analysis;
                AppSettings appSettings = (AppSettings) settings;
                String str = (String) this.label;
                List list = (List) extra;
                DriveLabViewModel driveLabViewModel = (DriveLabViewModel) viewModel;
                q0.k_2 composer = (q0.k_2) composerOrScope;
                return DriveLabUiKt.dynamicsScreen(telemetryFrame, connectionState, dynamicsMetrics, appSettings, str, list, driveLabViewModel, variant, composer, ((Integer) changedOrConstraints).intValue());
            case 1:
                AppSettings appSettings2 = (AppSettings) settings;
                TelemetryFrame telemetryFrame2 = (TelemetryFrame) telemetry;
                ConnectionState connectionState2 = (ConnectionState) connection;
                AnalyzerState analyzerState = (AnalyzerState) analysis;
                DriverProgress driverProgress = (DriverProgress) label;
                DriveLabViewModel driveLabViewModel2 = (DriveLabViewModel) viewModel;
                t.y0_2 paddingValues = (t.y0_2) extra;
                q0.k_2 composer2 = (q0.k_2) composerOrScope;
                return DriveLabUiKt.cockpitScreen(appSettings2, telemetryFrame2, connectionState2, analyzerState, driverProgress, driveLabViewModel2, paddingValues, variant, composer2, ((Integer) changedOrConstraints).intValue());
            case 2:
                AppSettings appSettings3 = (AppSettings) settings;
                ConnectionState connectionState3 = (ConnectionState) connection;
                String str2 = (String) this.label;
                LicenseState licenseState = (LicenseState) telemetry;
                UpdateState updateState = (UpdateState) analysis;
                DriveLabViewModel driveLabViewModel3 = (DriveLabViewModel) viewModel;
                t.y0_2 paddingValues2 = (t.y0_2) extra;
                q0.k_2 composer3 = (q0.k_2) composerOrScope;
                return DriveLabUiKt.setupLicenseSection(appSettings3, connectionState3, str2, licenseState, updateState, driveLabViewModel3, paddingValues2, variant, composer3, ((Integer) changedOrConstraints).intValue());
            case 3:
                DriftMetrics driftMetrics = (DriftMetrics) analysis;
                TelemetryFrame telemetryFrame3 = (TelemetryFrame) telemetry;
                ConnectionState connectionState4 = (ConnectionState) connection;
                AppSettings appSettings4 = (AppSettings) settings;
                String str3 = (String) this.label;
                DriverProgress driverProgress2 = (DriverProgress) extra;
                DriveLabViewModel driveLabViewModel4 = (DriveLabViewModel) viewModel;
                q0.k_2 composer4 = (q0.k_2) composerOrScope;
                return DriveLabUiKt.driftLab(driftMetrics, telemetryFrame3, connectionState4, appSettings4, str3, driverProgress2, driveLabViewModel4, variant, composer4, ((Integer) changedOrConstraints).intValue());
            case 4:
                TelemetryFrame telemetryFrame4 = (TelemetryFrame) telemetry;
                ConnectionState connectionState5 = (ConnectionState) connection;
                DynamicsMetrics dynamicsMetrics2 = (DynamicsMetrics) analysis;
                AppSettings appSettings5 = (AppSettings) settings;
                String str4 = (String) this.label;
                DriverProgress driverProgress3 = (DriverProgress) extra;
                DriveLabViewModel driveLabViewModel5 = (DriveLabViewModel) viewModel;
                q0.k_2 composer5 = (q0.k_2) composerOrScope;
                return DriveLabUiKt.dynamicsProgressScreen(telemetryFrame4, connectionState5, dynamicsMetrics2, appSettings5, str4, driverProgress3, driveLabViewModel5, variant, composer5, ((Integer) changedOrConstraints).intValue());
            case 5:
                LicenseState licenseState2 = (LicenseState) telemetry;
                String requestCode = (String) label;
                z4.a_2 onRefresh = (z4.a_2) connection;
                z4.a_2 onDeactivate = (z4.a_2) analysis;
                z4.c_2 onImportOffline = (z4.c_2) settings;
                z4.a_2 onLeaveDemo = (z4.a_2) extra;
                z4.c_2 onActivate = (z4.c_2) viewModel;
                q0.k_2 composer6 = (q0.k_2) composerOrScope;
                return LicenseUiKt.RenderLicenseSettingsCard(licenseState2, requestCode, onRefresh, onDeactivate, onImportOffline, onLeaveDemo, onActivate, variant, composer6, ((Integer) changedOrConstraints).intValue());
            default: {
                t.r1_2 windowInsets = (t.r1_2) telemetry;
                z4.e_2 topBar = (z4.e_2) connection;
                z4.e_2 snackbarHost = (z4.e_2) analysis;
                z4.e_2 floatingActionButton = (z4.e_2) settings;
                z4.e_2 bottomBar = (z4.e_2) this.label;
                i2 paddingState = (i2) extra;
                z4.e_2 content = (z4.e_2) viewModel;
                e2.q1_2 measureScope = (e2.q1_2) composerOrScope;
                d3.a_2 constraints = (d3.a_2) changedOrConstraints;
                float fabSpacing = n0.j2.a;
                // The width and height of the incoming constraints are also the size of the
                // returned layout.
                int layoutWidth = d3.a_2.h(constraints.a);
                int layoutHeight = d3.a_2.g(constraints.a);
                long looseConstraints = d3.a_2.a(constraints.a, 0, 0, 0, 0, 10);
                int leftInset = windowInsets.d(measureScope, measureScope.getLayoutDirection());
                int rightInset = windowInsets.a(measureScope, measureScope.getLayoutDirection());
                int bottomInset = windowInsets.b(measureScope);
                // Each slot lambda goes with its n0.k2_2 key to measureScope.t, and the result is
                // cast to e2.q0_2 and measured. The top bar, bottom bar and body get
                // looseConstraints unchanged.
                e2.e1_2 topBarPlaceable = ((e2.q0_2) o4.l_2.i0(measureScope.t(n0.k2_2.TopBar, topBar))).d(looseConstraints);
                e2.q0_2 snackbarMeasurable = (e2.q0_2) o4.l_2.i0(measureScope.t(n0.k2_2.Snackbar, snackbarHost));
                // Snackbar and FAB are measured against looseConstraints adjusted by the negated
                // side and bottom insets. For example, insets of 24, 24 and 48 give horizontal -48
                // and vertical -48.
                int horizontalInset = -leftInset - rightInset;
                int verticalInset = -bottomInset;
                e2.e1_2 snackbarPlaceable = snackbarMeasurable.d(d3.b_2.i(horizontalInset, verticalInset, looseConstraints));
                e2.e1_2 fabPlaceable = ((e2.q0_2) o4.l_2.i0(measureScope.t(n0.k2_2.Fab, floatingActionButton))).d(d3.b_2.i(horizontalInset, verticalInset, looseConstraints));
                int fabWidth = fabPlaceable.d;
                int fabPosition = this.variant;
                a0.w2_2 fabPlacement;
                // A FAB whose d and e are both 0 counts as absent. fabPlacement stays null, and
                // the later offsets fall back to the bottom bar or the bottom inset.
                if (fabWidth == 0 && fabPlaceable.e == 0) {
                    fabPlacement = null;
                } else {
                    int fabHeight = fabPlaceable.e;
                    int fabLeft;
                    // Position 0 puts the FAB on the start side, 2 or 3 on the end side, and any
                    // other value centers it; the sides swap with layout direction. With width
                    // 1080, a FAB of 168, no side insets and U(fabSpacing) of 48, start in Ltr
                    // gives 48, end in Ltr gives 864, and centered gives 456.
                    if (fabPosition == 0) {
                        if (measureScope.getLayoutDirection() == d3.m_2.Ltr) {
                            fabLeft = measureScope.U(fabSpacing) + leftInset;
                        } else {
                            fabLeft = layoutWidth - measureScope.U(fabSpacing) - fabWidth - rightInset;
                        }
                    } else if (fabPosition != 2 && fabPosition != 3) {
                        // centered between the horizontal insets
                        fabLeft = (layoutWidth - fabWidth + leftInset - rightInset) / 2;
                    } else if (measureScope.getLayoutDirection() != d3.m_2.Ltr) {
                        fabLeft = measureScope.U(fabSpacing) + leftInset;
                    } else {
                        fabLeft = layoutWidth - measureScope.U(fabSpacing) - fabWidth - rightInset;
                    }
                    fabPlacement = new a0.w2_2(fabLeft, fabHeight);
                }
                e2.e1_2 bottomBarPlaceable = ((e2.q0_2) o4.l_2.i0(measureScope.t(n0.k2_2.BottomBar, bottomBar))).d(looseConstraints);
                int snackbarOffsetFromBottom = 0;
                // A bottom bar whose d and e are both 0 counts as absent, which changes both the
                // FAB offset and the bottom padding.
                boolean isBottomBarEmpty = bottomBarPlaceable.d == 0 && bottomBarPlaceable.e == 0;
                Integer fabOffsetFromBottom;
                if (fabPlacement != null) {
                    int fabPlacementHeight = fabPlacement.b;
                    int offset;
                    int spacing;
                    // With a bottom bar and a position other than 3, the offset is bar height plus
                    // FAB height plus spacing, so bar 200, FAB 168 and spacing 48 give 416.
                    // Otherwise, including position 3 even with a bar, it is spacing plus FAB
                    // height plus windowInsets.b.
                    if (!isBottomBarEmpty && fabPosition != 3) {
                        offset = bottomBarPlaceable.e + fabPlacementHeight;
                        spacing = measureScope.U(fabSpacing);
                    } else {
                        offset = measureScope.U(fabSpacing) + fabPlacementHeight;
                        spacing = windowInsets.b(measureScope);
                    }
                    fabOffsetFromBottom = spacing + offset;
                } else {
                    fabOffsetFromBottom = null;
                }
                int snackbarHeight = snackbarPlaceable.e;
                // A snackbar of height 0 leaves its offset at 0. Otherwise its height is added to
                // the FAB offset if a FAB is present, else to the bottom bar height, else to
                // windowInsets.b. With the 416 above and a snackbar of 150, the offset is 566.
                if (snackbarHeight != 0) {
                    int baseOffset;
                    if (fabOffsetFromBottom != null) {
                        baseOffset = fabOffsetFromBottom;
                    } else {
                        Integer bottomBarHeight = bottomBarPlaceable.e;
                        if (isBottomBarEmpty) {
                            bottomBarHeight = null;
                        }
                        baseOffset = bottomBarHeight != null ? bottomBarHeight.intValue() : windowInsets.b(measureScope);
                    }
                    snackbarOffsetFromBottom = baseOffset + snackbarHeight;
                }
                t.m0_2 insetsPadding = new t.m0_2(windowInsets, measureScope);
                // Top and bottom padding use the bar heights through s0 when a bar is present, and
                // the insetsPadding values when it is absent. Start and end padding always come
                // from the insets.
                float topPadding = topBarPlaceable.d == 0 && topBarPlaceable.e == 0 ? insetsPadding.d() : measureScope.s0(topBarPlaceable.e);
                float bottomPadding = isBottomBarEmpty ? insetsPadding.c() : measureScope.s0(bottomBarPlaceable.e);
                float startPadding = t.b_2.g(insetsPadding, measureScope.getLayoutDirection());
                float endPadding = t.b_2.f(insetsPadding, measureScope.getLayoutDirection());
                a1_2 scaffoldPaddingValues = new a1_2(startPadding, topPadding, endPadding, bottomPadding);
                // The padding is stored in paddingState before the body is measured, so the body
                // is measured only after this pass's padding is in place.
                paddingState.a.setValue(scaffoldPaddingValues);
                e2.e1_2 bodyPlaceable = ((e2.q0_2) o4.l_2.i0(measureScope.t(n0.k2_2.MainContent, content))).d(looseConstraints);
                // All measured parts, sizes and offsets go into n0.g2_2, which is passed to
                // measureScope.D with the full width and height as the result of this pass.
                n0.g2_2 placement = new n0.g2_2(bodyPlaceable, topBarPlaceable, snackbarPlaceable, layoutWidth, windowInsets, measureScope, layoutHeight, snackbarOffsetFromBottom, bottomBarPlaceable, fabPlacement, fabPlaceable, fabOffsetFromBottom);
                return measureScope.D(layoutWidth, layoutHeight, t_2.d, placement);
            }
        }
    }
}
