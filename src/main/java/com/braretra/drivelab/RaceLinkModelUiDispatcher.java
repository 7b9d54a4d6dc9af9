/*
 * Binds a room, a view model and a q0.o2_2 value to a three-argument content callback. caseIndex 0
 * renders raceLinkLobbyItem, and any other index renders raceLinkEntryItem.
 */
package com.braretra.drivelab;

public final class RaceLinkModelUiDispatcher implements z4.f_2 {

  public final int caseIndex;
  public final RaceLinkRoom room;
  public final DriveLabViewModel model;
  public final q0.o2_2 state;

  public RaceLinkModelUiDispatcher(RaceLinkRoom room, DriveLabViewModel model, q0.o2_2 state, int caseIndex) {
    this.caseIndex = caseIndex;
    this.room = room;
    this.model = model;
    this.state = state;
  }

  @Override
  public final Object invoke(Object scope, Object composer, Object changed) {
    switch (this.caseIndex) {
      case 0:
        return RaceLinkUiKt.raceLinkLobbyItem(room, model, state, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
      default:
        return RaceLinkUiKt.raceLinkEntryItem(room, model, state, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
    }
  }
}
