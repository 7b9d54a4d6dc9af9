/*
 * Wraps a single z0_2 holder as a no-argument action for one of twenty handlers across the
 * co-driver card, app, setup, license and race-link screens. Each branch passes the holder and
 * nothing else, so the selector is the only other data an instance carries. The handler's return
 * value comes back as invoke's result.
 */
package com.braretra.drivelab;

import q0.z0_2;

public final class StateReaderThunk implements z4.a_2 {
  /**
   * Values 0 to 18 match explicit cases. 19 or any other value, negative included, reaches
   * RoomSetupDialog's handler, so a wrong number runs that handler instead of throwing.
   */
  public final int selector;

  public final z0_2 holder;

  public StateReaderThunk(z0_2 holder, int selector) {
    this.selector = selector;
    this.holder = holder;
  }

  @Override
  public final Object invoke() {
    switch (selector) {
      case 0: return AutoCoDriverKt.AutoCoDriverCard$lambda$9$lambda$0_17$lambda$5(holder);
      case 1: return AutoCoDriverKt.AutoCoDriverCard$lambda$9$lambda$0_3$lambda$2$lambda$0_8(holder);
      case 2: return AutoCoDriverKt.AutoCoDriverCard$lambda$9_4$lambda$0_10$lambda$1$lambda$0_8(holder);
      // Cases 3 to 11 route into DriveLabUiKt, 12 to 17 into LicenseUiKt and the rest into
      // RaceLinkUiKt. Renumbering a case changes what every constructor call passing that number
      // runs.
      case 3: return DriveLabUiKt.DriveLabApp$lambda$9$lambda$0_12$lambda$1(holder);
      case 4: return DriveLabUiKt.DriveLabApp$lambda$9_4$lambda$0_2$lambda$1(holder);
      case 5: return DriveLabUiKt.SetupScreen$lambda$58$lambda$0_10(holder);
      case 6: return DriveLabUiKt.SetupScreen$lambda$58$lambda$0_14(holder);
      case 7: return DriveLabUiKt.SetupScreen$lambda$58$lambda$0_16(holder);
      case 8: return DriveLabUiKt.SetupScreen$lambda$58$lambda$0_4(holder);
      case 9: return DriveLabUiKt.SetupScreen$lambda$58$lambda$0_6(holder);
      case 10: return DriveLabUiKt.SetupScreen$lambda$58$lambda$1(holder);
      case 11: return DriveLabUiKt.SetupScreen$lambda$59$lambda$3$lambda$0_2(holder);
      case 12: return LicenseUiKt.LicenseStatusBannerInternal$lambda$0$lambda$1_0$lambda$1(holder);
      case 13: return LicenseUiKt.LicenseDialog$lambda$2$lambda$0(holder);
      case 14: return LicenseUiKt.LicenseDialog$lambda$3$lambda$0(holder);
      case 15: return LicenseUiKt.LicenseStatusRowStyled$lambda$0$lambda$1_2$lambda$0_0(holder);
      case 16: return LicenseUiKt.LicenseStatusRowStyled$lambda$1_0$lambda$0_3$lambda$2(holder);
      case 17: return LicenseUiKt.LicensingScreen$lambda$2(holder);
      case 18: return RaceLinkUiKt.RaceLinkScreen$lambda$583$lambda$573_0_0(holder);
      default: return RaceLinkUiKt.RoomSetupDialog$lambda$610_0_0(holder);
    }
  }
}
