/*
 * Binds a DriveIntelligenceRecord and an index to one of two DriftReviewScreen functions. invoke
 * forwards them, followed by the cast composer and changed arguments. Selector 0 picks the first
 * function and any other value the second.
 */
package com.braretra.drivelab;

public final class DriveIntelligenceFn2 implements z4.e_2 {
  public final int selector;

  public final DriveIntelligenceRecord record;

  public final int index;

  public DriveIntelligenceFn2(DriveIntelligenceRecord record, int index, int selector) {
    this.selector = selector;
    this.record = record;
    this.index = index;
  }

  @Override
  public final Object invoke(Object composer, Object changed) {
    switch (selector) {
      case 0: return DriveIntelligenceKt.DriftReviewScreen$lambda$24$0(record,index,((q0.k_2)composer),((Integer)changed));
      default: return DriveIntelligenceKt.DriftReviewScreen$lambda$33(record,index,((q0.k_2)composer),((Integer)changed));
    }
  }
}
