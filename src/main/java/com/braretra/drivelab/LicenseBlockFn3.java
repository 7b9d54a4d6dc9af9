/*
 * Binds a LicenseState to one of four three-argument button or row functions. invoke casts scope
 * to t.g1_2, composer to q0.k_2 and changed to Integer, then forwards them after the state.
 * Selectors 0 to 2 are matched explicitly, and any other value runs ActivateButton's function.
 */
package com.braretra.drivelab;

import t.g1_2;

public final class LicenseBlockFn3 implements z4.f_2 {
  public final int selector;

  public final LicenseState state;

  public LicenseBlockFn3(LicenseState state, int selector) {
    this.selector = selector;
    this.state = state;
  }

  @Override
  public final Object invoke(Object scope, Object composer, Object changed) {
    switch (selector) {
      case 0: return EditionUiKt.RenderPreviewButton$lambda$46$lambda$45(state,((g1_2)scope),((q0.k_2)composer),((Integer)changed));
      case 1: return EditionUiKt.LockRowItem$lambda$21$renderLockActivateButton(state,((g1_2)scope),((q0.k_2)composer),((Integer)changed));
      case 2: return LicenseUiKt.LicenseButtonsRowStyled$lambda$142(state,((g1_2)scope),((q0.k_2)composer),((Integer)changed));
      default: return LicenseUiKt.ActivateButton$lambda$49(state,((g1_2)scope),((q0.k_2)composer),((Integer)changed));
    }
  }
}
