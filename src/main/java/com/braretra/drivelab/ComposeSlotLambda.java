/*
 * Holds two captured values and an index, and on invoke passes them, with the scope, composer and
 * changed arguments, to one of thirteen UI functions chosen by the index. The first constructor
 * lets the caller pick any index. The second always stores index 9, with the view model in first
 * and the state in second. Each branch casts first and second to the types its target needs, so a
 * value stored under the wrong index throws ClassCastException when invoke runs.
 */
package com.braretra.drivelab;

import java.util.List;

import q0.z0_2;

import t.g1_2;

public final class ComposeSlotLambda implements z4.f_2 {
    public final Object second;
    public final Object first;
    /**
     * Chooses the branch in invoke; it is set once at construction and never changes.
     */
    public final int index;

    public ComposeSlotLambda(int index, Object first, Object second) {
        this.index = index;
        this.first = first;
        this.second = second;
    }

    /**
     * Fixes the index at 9, the SetupModelItem branch, and fills first and second to match the
     * casts in that branch.
     */
    public ComposeSlotLambda(DriveLabViewModel viewModel, z0_2 state) {
        this.index = 9;
        this.second = state;
        this.first = viewModel;
    }

    @Override
    public final Object invoke(Object scope, Object composer, Object changed) {
        switch (index) {
            case 0:
                AutoCoDriverNote autoCoDriverNote = (AutoCoDriverNote) first;
                z0_2 stateVar = (z0_2) second;
                return AutoCoDriverKt.noteTextButton(autoCoDriverNote, stateVar, (g1_2) scope, (q0.k_2) composer, (Integer) changed);
            case 1:
                List list = (List) first;
                z0_2 stateVar2 = (z0_2) second;
                return AutoCoDriverKt.listButtons(list, stateVar2, (g1_2) scope, (q0.k_2) composer, (Integer) changed);
            case 2:
                q0.o2_2 aggressionState = (q0.o2_2) first;
                q0.o2_2 categoryState = (q0.o2_2) second;
                return DriveLabUiKt.progressScreenSection(aggressionState, categoryState, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            case 3:
                XpAward xpAward = (XpAward) first;
                DriveLabViewModel viewModel = (DriveLabViewModel) second;
                return DriveLabUiKt.progressXpAward(xpAward, viewModel, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            case 4:
                DriverProgress progress = (DriverProgress) first;
                z4.a_2 exchange = (z4.a_2) second;
                return DriveLabUiKt.progressScreenFooter(progress, exchange, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            case 5:
                OutGaugeData outGaugeData = (OutGaugeData) first;
                AppSettings settings = (AppSettings) second;
                return DriveLabUiKt.outGaugeSettingsItem(outGaugeData, settings, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            case 6:
                ConnectionState connection = (ConnectionState) first;
                AppSettings settings2 = (AppSettings) second;
                return DriveLabUiKt.protocolInspectorStatus(connection, settings2, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            case 7:
                List list2 = (List) first;
                MotionDerivedData data = (MotionDerivedData) second;
                return DriveLabUiKt.motionSensorList(list2, data, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            case 8:
                MotionDerivedData motionDerivedData = (MotionDerivedData) first;
                MotionData motionData = (MotionData) second;
                return DriveLabUiKt.motionDataItem(motionDerivedData, motionData, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            // Unlike the other branches, this one passes second before first, so SetupModelItem
            // gets the state ahead of the view model.
            case 9:
                z0_2 stateVar3 = (z0_2) second;
                DriveLabViewModel driveLabViewModel = (DriveLabViewModel) first;
                return DriveLabUiKt.SetupModelItem(stateVar3, driveLabViewModel, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            case 10:
                LicenseState licenseState = (LicenseState) first;
                DriveLabViewModel viewModel2 = (DriveLabViewModel) second;
                return DriveLabUiKt.licenseItem(licenseState, viewModel2, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            case 11:
                UpdateState updateState = (UpdateState) first;
                DriveLabViewModel viewModel3 = (DriveLabViewModel) second;
                return DriveLabUiKt.updateStatusItem(updateState, viewModel3, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            // Covers index 12 and any index outside 0 to 11.
            default:
                List list3 = (List) first;
                DriveLabViewModel viewModel4 = (DriveLabViewModel) second;
                return DriveLabUiKt.SessionsItem(list3, viewModel4, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
        }
    }
}
