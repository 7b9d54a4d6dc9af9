/*
 * Captures fourteen values when built, and on invoke forwards all of them in field order, together
 * with the scope cast to v.o_2, to driveLabContent, returning its result. The fields are final and
 * set only in the constructor, so each invoke passes the same objects; any change must come
 * through the objects they refer to.
 */
package com.braretra.drivelab;

import android.content.Context;

import q0.z0_2;

public final class DriveLabContentLambda implements z4.c_2 {
    public final String title;
    public final ConnectionState connection;
    public final AppSettings settings;
    public final Context context;
    public final DriveLabViewModel viewModel;
    public final LicenseState license;
    public final UpdateState update;
    public final q0.o2_2 gaugeState;
    public final z0_2 flowState1;
    public final z0_2 flowState2;
    public final z0_2 flowState3;
    public final z0_2 flowState4;
    public final z0_2 flowState5;
    public final z0_2 flowState6;

    public DriveLabContentLambda(String title, ConnectionState connection, AppSettings settings, Context context, DriveLabViewModel viewModel, LicenseState license, UpdateState update, z0_2 gaugeState, z0_2 flowState1, z0_2 flowState2, z0_2 flowState3, z0_2 flowState4, z0_2 flowState5, z0_2 flowState6) {
        this.title = title;
        this.connection = connection;
        this.settings = settings;
        this.context = context;
        this.viewModel = viewModel;
        this.license = license;
        this.update = update;
        this.gaugeState = gaugeState;
        this.flowState1 = flowState1;
        this.flowState2 = flowState2;
        this.flowState3 = flowState3;
        this.flowState4 = flowState4;
        this.flowState5 = flowState5;
        this.flowState6 = flowState6;
    }

    @Override
    public final Object invoke(Object scope) {
        return DriveLabUiKt.driveLabContent(this.title, this.connection, this.settings, this.context, this.viewModel, this.license, this.update, this.gaugeState, this.flowState1, this.flowState2, this.flowState3, this.flowState4, this.flowState5, this.flowState6, (v.o_2) scope);
    }
}
