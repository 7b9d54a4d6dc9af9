/*
 * Binds a view model and two stores to a three-argument content callback, and sends it either to
 * setupContent or to dynamicsMaybeItem depending on caseIndex.
 */
package com.braretra.drivelab;

import q0.z0_2;

public final class DriveLabModelUiDispatcher implements z4.f_2 {

  public final int caseIndex;
  public final DriveLabViewModel model;
  public final z0_2 primaryStore;
  public final z0_2 secondaryStore;

  public DriveLabModelUiDispatcher(DriveLabViewModel model, z0_2 primaryStore, z0_2 secondaryStore, int caseIndex) {
    this.caseIndex = caseIndex;
    this.model = model;
    this.primaryStore = primaryStore;
    this.secondaryStore = secondaryStore;
  }

  @Override
  public final Object invoke(Object scope, Object composer, Object changed) {
    switch (this.caseIndex) {
      case 0:
        return DriveLabUiKt.setupContent(model, primaryStore, secondaryStore, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
      // Every caseIndex other than 0 renders dynamicsMaybeItem.
      default:
        return DriveLabUiKt.dynamicsMaybeItem(model, primaryStore, secondaryStore, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
    }
  }
}
