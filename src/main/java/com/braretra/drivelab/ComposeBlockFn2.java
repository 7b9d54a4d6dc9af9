/*
 * Wraps three different two-argument calls behind z4.e_2, with the target fixed by the selector
 * given at construction. invoke casts composer and changed and forwards them after the captured
 * owner and state.
 */
package com.braretra.drivelab;

import q0.z0_2;

public final class ComposeBlockFn2 implements z4.e_2 {
  public final int selector;

  public final Object owner;

  public final z0_2 state;

  public ComposeBlockFn2(Object owner, z0_2 state, int selector) {
    this.selector = selector;
    this.owner = owner;
    this.state = state;
  }

  @Override
  public final Object invoke(Object composer, Object changed) {
    switch (selector) {
      case 0: return DriveLabUiKt.GraphsScreen(((DriveLabViewModel)
              owner),state,((q0.k_2)composer),((Integer)changed));
      case 1: return LicenseUiKt.DuplicateBindingNotice(((z4.a_2)
              owner),state,((q0.k_2)composer),((Integer)changed));
      // Selector 2 and any value other than 0 or 1 land here. state is cast to q0.y0_2, so the
      // stored object must also be of that type or the cast throws.
      default: return StartupUpdateNoticeKt.ShowUpdateNotice$lambda$1$99(((AppUpdate)
              owner),((q0.y0_2)
              state),((q0.k_2)composer),((Integer)changed));
    }
  }
}
