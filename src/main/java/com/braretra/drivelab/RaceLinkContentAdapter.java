/*
 * Binds one RaceLinkRoom to a three-argument content callback. caseIndex picks one of four
 * RaceLinkUiKt functions, and each receives the room ahead of scope, composer and changed.
 */
package com.braretra.drivelab;

import t.g1_2;

public final class RaceLinkContentAdapter implements z4.f_2 {

  public final int caseIndex;
  public final RaceLinkRoom room;

  public RaceLinkContentAdapter(RaceLinkRoom room, int caseIndex) {
    this.caseIndex = caseIndex;
    this.room = room;
  }

  @Override
  public final Object invoke(Object scope, Object composer, Object changed) {
    switch (caseIndex) {
      case 0:
        return RaceLinkUiKt.raceLinkRoomSection(room, (v.c_2) scope,
            (q0.k_2) composer, (Integer) changed);
      case 1:
        return RaceLinkUiKt.raceLinkRoomItem(room, (v.c_2) scope,
            (q0.k_2) composer, (Integer) changed);
      case 2:
        return RaceLinkUiKt.raceLinkRoomRow(room, (v.c_2) scope,
            (q0.k_2) composer, (Integer) changed);
      // Unlike the listed cases, the default casts scope to t.g1_2 instead of v.c_2.
      default:
        return RaceLinkUiKt.roomSetupButton(room, (g1_2) scope,
            (q0.k_2) composer, (Integer) changed);
    }
  }
}
