/*
 * Binds an UpdateState, an onDismiss action and an int flag to one of two update notice functions.
 * All three pass unchanged ahead of the cast composer and changed arguments. Selector 0 picks
 * StartupUpdateNotice's function and any other value the managed notice.
 */
package com.braretra.drivelab;

public final class UpdateNoticeFn2 implements z4.e_2 {
  public final int selector;

  public final UpdateState state;

  public final z4.a_2 onDismiss;

  public final int flag;

  public UpdateNoticeFn2(UpdateState state, z4.a_2 onDismiss, int flag, int selector) {
    this.selector = selector;
    this.state = state;
    this.onDismiss = onDismiss;
    this.flag = flag;
  }

  @Override
  public final Object invoke(Object composer, Object changed) {
    switch (selector) {
      case 0: return StartupUpdateNoticeKt.StartupUpdateNotice$lambda$4$3(state,onDismiss,flag,((q0.k_2)composer),((Integer)changed));
      default: return StartupUpdateNoticeKt.StartupUpdateManagedNotice$lambda$6(state,onDismiss,flag,((q0.k_2)composer),((Integer)changed));
    }
  }
}
