/*
 * Binds one z0_2 holder to one of seven functions, including DriveLabApp and SetupScreen
 * themselves. It forwards the holder with composer cast to q0.k_2 and changed cast to Integer.
 * Selectors 0 to 5 are explicit; 6 and every other value call LicensingScreen's function. A null
 * changed passes through as null, since the cast does not unbox.
 */
package com.braretra.drivelab;

import q0.z0_2;

public final class UiBlockFn2 implements z4.e_2 {
  public final int selector;

  public final z0_2 state;

  public UiBlockFn2(z0_2 state, int selector) {
    this.selector = selector;
    this.state = state;
  }

  @Override
  public final Object invoke(Object composer, Object changed) {
    switch (selector) {
      case 0: return AutoCoDriverKt.AutoCoDriverCard$lambda$9$lambda$0_15(state,((q0.k_2)composer),((Integer)changed));
      case 1: return DriveLabUiKt.DriveLabApp(state,((q0.k_2)composer),((Integer)changed));
      case 2: return DriveLabUiKt.GraphsScreen$lambda$23$lambda$11$lambda$10(state,((q0.k_2)composer),((Integer)changed));
      case 3: return DriveLabUiKt.SetupScreen(state,((q0.k_2)composer),((Integer)changed));
      case 4: return DriveLabUiKt.AnalyzeScreen$lambda$36$lambda$8$lambda$5$lambda$4(state,((q0.k_2)composer),((Integer)changed));
      case 5: return LicenseUiKt.LicenseDialog$lambda$8(state,((q0.k_2)composer),((Integer)changed));
      default: return LicenseUiKt.LicensingScreen$lambda$9(state,((q0.k_2)composer),((Integer)changed));
    }
  }
}
