/*
 * Keeps a view model and dashboard style and, when invoked, passes both to one of two dashboard
 * style actions, returning that action's result.
 */
package com.braretra.drivelab;

import z4.a_2;

// No-argument callback bound to a view model and a dashboard style, chosen by branch.
public final class NoArgDriveLabDispatcher
        implements a_2 {

    public final DriveLabViewModel viewModel;
    public final DashboardStyle style;
    /**
     * 0 picks dashboardStyleAction, and 1 or any other value picks dashboardStyleSecondaryAction.
     */
    public final int branch;

    public NoArgDriveLabDispatcher(DriveLabViewModel viewModel, DashboardStyle style, int branch) {
        this.branch = branch;
        this.viewModel = viewModel;
        this.style = style;
    }

    @Override public Object invoke() {
        switch (branch) {
            case 0 -> {
                return DriveLabUiKt.dashboardStyleAction(viewModel, style);
            }
            default -> {
                return DriveLabUiKt.dashboardStyleSecondaryAction(viewModel, style);
            }
        }
    }
}
