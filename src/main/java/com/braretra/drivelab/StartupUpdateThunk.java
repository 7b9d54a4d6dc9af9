/*
 * Turns an AppUpdate and a q0.y0_2 holder into a no-argument action for one of two
 * StartupUpdateNotice handlers. Selector 0 runs the first handler and any other value the second.
 */
package com.braretra.drivelab;

public final class StartupUpdateThunk implements z4.a_2 {
  public final int selector;

  public final AppUpdate update;

  public final q0.y0_2 state;

  public StartupUpdateThunk(AppUpdate update, q0.y0_2 state, int selector) {
    this.selector = selector;
    this.update = update;
    this.state = state;
  }

  @Override
  public final Object invoke() {
    switch (selector) {
      case 0: return StartupUpdateNoticeKt.StartupUpdateNotice$lambda$4$1(update,state);
      default: return StartupUpdateNoticeKt.StartupUpdateNotice$lambda$4$5(update,state);
    }
  }
}
