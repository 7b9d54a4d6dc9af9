/*
 * Carries nine values for one of two three-argument screen calls, DriftLab2 or BrakeLab2Screen's
 * function. invoke forwards them together with the String argument, composer and changed. Each
 * constructor fixes the selector, so the constructor used decides which call is made.
 */
package com.braretra.drivelab;

import java.util.List;

public final class DriveLabFn3 implements z4.f_2 {
  public final int selector;

  public final ConnectionState connection;

  public final String label;

  public final AppSettings settings;

  /**
   * Holds a DriftMetrics under the first constructor and a List under the second. Typing it Object
   * lets one field serve both, and invoke casts it back per branch.
   */
  public final Object metrics;

  public final DriverProgress progress;

  /**
   * Holds a String for selector 0 and a BrakeMetrics for selector 1, cast back the same way in
   * invoke.
   */
  public final Object extra;

  public final DriveLabViewModel viewModel;

  public final TelemetryFrame frame;

  public final MotionDerivedData motion;

  public DriveLabFn3(ConnectionState connection, String label, AppSettings settings, DriftMetrics
          metrics, DriverProgress progress, String extra, DriveLabViewModel viewModel,
          TelemetryFrame frame, MotionDerivedData motion) {
    selector = 0;
    this.connection = connection;
    this.label = label;
    this.settings = settings;
    this.metrics = metrics;
    this.progress = progress;
    this.extra = extra;
    this.viewModel = viewModel;
    this.frame = frame;
    this.motion = motion;
  }

  /**
   * Takes its values in BrakeLab2Screen's parameter order, which differs from the first
   * constructor's; the assignments map them onto the same fields.
   */
  public DriveLabFn3(String label, AppSettings settings, ConnectionState connection, DriverProgress
          progress, DriveLabViewModel viewModel, BrakeMetrics extra, TelemetryFrame frame,
          List metrics, MotionDerivedData motion) {
    selector = 1;
    this.label = label;
    this.settings = settings;
    this.connection = connection;
    this.progress = progress;
    this.viewModel = viewModel;
    this.extra = extra;
    this.frame = frame;
    this.metrics = metrics;
    this.motion = motion;
  }

  /**
   * Both branches cast argument to String, so a value of another type throws ClassCastException
   * before the target runs.
   */
  @Override
  public final Object invoke(Object argument, Object composer, Object changed) {
    switch (selector) {
      case 0: return DriveLabUiKt.DriftLab2(connection,label,settings,((DriftMetrics)
              metrics),progress,((String)
              extra),viewModel,frame,motion,((String)argument),((q0.k_2)composer),((Integer)changed));
      default: return DriveLabUiKt.BrakeLab2Screen$lambda$0(label,settings,connection,progress,viewModel,((BrakeMetrics)
              extra),frame,((List)
              metrics),motion,((String)argument),((q0.k_2)composer),((Integer)changed));
    }
  }
}
