/*
 * Binds an AppUpdate to one of two update notice functions and forwards it with the cast composer
 * and changed arguments. Selector 0 picks StartupUpdateNotice's function and any other value the
 * managed notice.
 */
package com.braretra.drivelab;

public final class StartupUpdateNoticeFn2 implements z4.e_2 {
  public final int selector;

  public final AppUpdate update;

  public StartupUpdateNoticeFn2(AppUpdate update, int selector) {
    this.selector = selector;
    this.update = update;
  }

  @Override
  public final Object invoke(Object composer, Object changed) {
    switch (selector) {
      case 0: return StartupUpdateNoticeKt.StartupUpdateNotice$lambda$4(update,((q0.k_2)composer),((Integer)changed));
      default: return StartupUpdateNoticeKt.StartupUpdateManagedNotice$lambda$9(update,((q0.k_2)composer),((Integer)changed));
    }
  }
}
