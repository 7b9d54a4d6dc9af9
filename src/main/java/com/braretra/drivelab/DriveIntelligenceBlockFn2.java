/*
 * Forwards a two-argument call to one of three DriveIntelligenceKt screen functions chosen by the
 * selector. It passes the captured state, settings, callback and index unchanged, ahead of the
 * cast composer and changed arguments. All three targets share that parameter list, so only the
 * selector tells them apart.
 */
package com.braretra.drivelab;

public final class DriveIntelligenceBlockFn2 implements z4.e_2 {
  public final int selector;

  public final DriveIntelligenceState state;

  public final AppSettings settings;

  public final z4.a_2 callback;

  public final int index;

  public DriveIntelligenceBlockFn2(DriveIntelligenceState state, AppSettings settings, z4.a_2 callback, int
          index, int selector) {
    this.selector = selector;
    this.state = state;
    this.settings = settings;
    this.callback = callback;
    this.index = index;
  }

  @Override
  public final Object invoke(Object composer, Object changed) {
    // Selectors 0 and 1 are explicit; 2 or any other value reaches DriftArchiveScreen's function.
    switch (selector) {
      case 0: return DriveIntelligenceKt.DriftReviewScreen$lambda$16(state,settings,callback,index,((q0.k_2)composer),((Integer)changed));
      case 1: return DriveIntelligenceKt.DriftInsightsScreen$lambda$18(state,settings,callback,index,((q0.k_2)composer),((Integer)changed));
      default: return DriveIntelligenceKt.DriftArchiveScreen$lambda$22(state,settings,callback,index,((q0.k_2)composer),((Integer)changed));
    }
  }
}
