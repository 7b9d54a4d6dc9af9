/*
 * Wraps a DriveLabViewModel as a one-argument callback for one of twelve handlers, casting the
 * argument per branch. It is a List for 0 to 2 and 6 to 8, a Boolean for 3 to 5, a CrashIncident
 * for 9, a SessionSummary for 10 and a q0.z_2 otherwise. Selector 11 and any unlisted value call
 * MemberMapScreen's handler.
 */
package com.braretra.drivelab;

import java.util.List;

public final class ViewModelListThunk implements z4.c_2 {
  public final int selector;

  public final DriveLabViewModel viewModel;

  public ViewModelListThunk(DriveLabViewModel viewModel, int selector) {
    this.selector = selector;
    this.viewModel = viewModel;
  }

  @Override
  public final Object invoke(Object argument) {
    switch (selector) {
      case 0: return DriveLabUiKt.AnalyzeScreen$lambda$36_0$lambda$8$lambda$7(viewModel,((List)
              argument));
      case 1: return DriveLabUiKt.BrakeLab2Screen$lambda$0$lambda$1_5$lambda$0_1$lambda$1(viewModel,((List)
              argument));
      case 2: return DriveLabUiKt.LiveDashboardScreen$lambda$2$lambda$0_5(viewModel,((List)
              argument));
      // booleanValue unboxes the argument, so a null argument throws NullPointerException here,
      // whereas the List branches would pass null on.
      case 3: return DriveLabUiKt.SetupScreen$lambda$0_1(viewModel,((Boolean)
              argument).booleanValue());
      case 4: return DriveLabUiKt.SetupScreen$lambda$0_3(viewModel,((Boolean)
              argument).booleanValue());
      case 5: return DriveLabUiKt.SetupScreen$lambda$0_7(viewModel,((Boolean)
              argument).booleanValue());
      case 6: return DriveLabUiKt.DriftLab2Screen$lambda$2$lambda$0_4(viewModel,((List)
              argument));
      case 7: return DriveLabUiKt.AlarmsLabScreen$lambda$2(viewModel,((List)
              argument));
      case 8: return DriveLabUiKt.BrakeLab2Screen$lambda$2(viewModel,((List)
              argument));
      // Selectors 9 and 10 call static methods on DriveLabViewModel itself, passing the captured
      // view model as their first argument.
      case 9: return DriveLabViewModel.onCrashIncident(viewModel,((CrashIncident)
              argument));
      case 10: return DriveLabViewModel.onSessionSummary(viewModel,((SessionSummary)
              argument));
      default: return RaceLinkUiKt.MemberMapScreen$lambda$1(viewModel,((q0.z_2)
              argument));
    }
  }
}
