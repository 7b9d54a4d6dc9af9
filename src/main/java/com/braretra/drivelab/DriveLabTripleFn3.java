/*
 * Forwards a three-argument call to one of three lab or setup screen functions. first, second and
 * third are cast to that function's types, and viewModel is passed as is. The general constructor
 * takes the selector; the second one fixes it at 1 for the SetupScreen call.
 */
package com.braretra.drivelab;

public final class DriveLabTripleFn3 implements z4.f_2 {
  public final int selector;

  public final Object first;

  public final DriveLabViewModel viewModel;

  public final Object second;

  public final Object third;

  /**
   * Field types must match the branch. Selector 0 needs a DriverProgress, DragMetrics and
   * TelemetryFrame. Selector 2, or any other value, needs an AppSettings and two q0.o2_2 values
   * and routes to LabsScreen.
   */
  public DriveLabTripleFn3(Object first, DriveLabViewModel viewModel, Object second, Object third, int
          selector) {
    this.selector = selector;
    this.first = first;
    this.viewModel = viewModel;
    this.second = second;
    this.third = third;
  }

  public DriveLabTripleFn3(AppSettings first, ConnectionState second, String third, DriveLabViewModel
          viewModel) {
    selector = 1;
    this.first = first;
    this.second = second;
    this.third = third;
    this.viewModel = viewModel;
  }

  /**
   * argument is cast to String for selector 0 but to v.c_2 for the other branches.
   */
  @Override
  public final Object invoke(Object argument, Object composer, Object changed) {
    switch (selector) {
      case 0: return DriveLabUiKt.DragLab2((DriverProgress)
              first,viewModel,((DragMetrics)
              second),((TelemetryFrame)
              third),((String)argument),((q0.k_2)composer),((Integer)changed));
      case 1: return DriveLabUiKt.SetupScreen$lambda$59$lambda$0_9((AppSettings)
              first,((ConnectionState)
              second),((String)
              third),viewModel,((v.c_2)argument),((q0.k_2)composer),((Integer)changed));
      default: return TrackLabUiKt.LabsScreen$lambda$17((AppSettings)
              first,viewModel,((q0.o2_2)
              second),((q0.o2_2)
              third),((v.c_2)argument),((q0.k_2)composer),((Integer)changed));
    }
  }
}
