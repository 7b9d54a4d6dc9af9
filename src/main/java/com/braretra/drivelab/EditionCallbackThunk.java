/*
 * Turns a z4.c_2 callback and a z0_2 holder into a no-argument action for one of nine edition,
 * license or race-link handlers. Every branch passes the same pair in the same order, so the
 * selector alone decides which handler runs. Selector 8 and any unlisted value reach
 * RoomSetupDialog's handler.
 */
package com.braretra.drivelab;

import q0.z0_2;

public final class EditionCallbackThunk implements z4.a_2 {
  public final int selector;

  public final z4.c_2 callback;

  public final z0_2 state;

  public EditionCallbackThunk(z4.c_2 callback, z0_2 state, int selector) {
    this.selector = selector;
    this.callback = callback;
    this.state = state;
  }

  @Override
  public final Object invoke() {
    switch (selector) {
      case 0: return EditionUiKt.FeatureRowInternal$lambda$24$lambda$23$0(callback,state);
      case 1: return EditionUiKt.LockRowItem$lambda$18$1$0(callback,state);
      case 2: return LicenseUiKt.FirstOfflineScreen$lambda$64$0(callback,state);
      case 3: return LicenseUiKt.LicenseButtonsRowStyled$lambda$148_0_0(callback,state);
      case 4: return LicenseUiKt.LicenseButtonsRowStyled$lambda$148_0_6(callback,state);
      case 5: return RaceLinkUiKt.ChatInputCard$lambda$632$2(callback,state);
      case 6: return RaceLinkUiKt.JoinCard$lambda$531$0(callback,state);
      case 7: return RaceLinkUiKt.RoomDiscoveryCard$lambda$501_0(callback,state);
      default: return RaceLinkUiKt.RoomSetupDialog$lambda$610_2(callback,state);
    }
  }
}
