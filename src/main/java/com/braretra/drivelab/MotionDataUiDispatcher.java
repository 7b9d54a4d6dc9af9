/*
 * Binds one MotionDerivedData to a three-argument content callback and sends each call to one of
 * three DriveLabUiKt functions chosen by caseIndex.
 */
package com.braretra.drivelab;

public final class MotionDataUiDispatcher implements z4.f_2 {

  public final int caseIndex;
  public final MotionDerivedData data;

  public MotionDataUiDispatcher(MotionDerivedData data, int caseIndex) {
    this.caseIndex = caseIndex;
    this.data = data;
  }

  @Override
  public final Object invoke(Object scope, Object composer, Object changed) {
    switch (this.caseIndex) {
      case 0:
        return DriveLabUiKt.scoreDetailItem(data, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
      case 1:
        return DriveLabUiKt.scoreDetailSection(data, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
      // Any index other than 0 or 1 renders motionIntoSliders.
      default:
        return DriveLabUiKt.motionIntoSliders(data, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
    }
  }
}
