/*
 * Binds one DriverProgress to a three-argument content callback and routes each call to one of six
 * DriveLabUiKt functions chosen by caseIndex. Each of them receives the captured progress ahead of
 * the scope, composer and changed arguments.
 */
package com.braretra.drivelab;

public final class DriverProgressUiDispatcher implements z4.f_2 {

  public final int caseIndex;
  public final DriverProgress progress;

  public DriverProgressUiDispatcher(DriverProgress progress, int caseIndex) {
    this.caseIndex = caseIndex;
    this.progress = progress;
  }

  @Override
  public final Object invoke(Object scope, Object composer, Object changed) {
    // Every branch casts scope to v.c_2, so this dispatcher only works where that scope type is
    // supplied.
    switch (this.caseIndex) {
      case 0:
        return DriveLabUiKt.driveStatsSummary(progress, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
      case 1:
        return DriveLabUiKt.motionSimLevelItem(progress, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
      case 2:
        return DriveLabUiKt.raceLinkScreenBody(progress, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
      case 3:
        return DriveLabUiKt.motionSimBadgeRow(progress, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
      case 4:
        return DriveLabUiKt.sessionHistoryItem(progress, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
      // Indices outside 0 to 4 all render driveStatsSection.
      default:
        return DriveLabUiKt.driveStatsSection(progress, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
    }
  }
}
