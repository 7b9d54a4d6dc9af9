/*
 * Captures a race link room and a state and forwards them, with the cast scope, composer and
 * changed arguments, to the room options or room list builder, returning its result.
 */
package com.braretra.drivelab;

import q0.k_2;
import q0.o2_2;
import z4.f_2;

// Composable lambda bound to a race link room and a state, chosen by branch.
public final class RaceLinkUiDispatcher
        implements f_2 {

    public final RaceLinkRoom room;
    public final o2_2 state;
    /**
     * Only 0 selects raceLinkRoomOptions; 1 and any other value select raceLinkRoomList.
     */
    public final int branch;

    public RaceLinkUiDispatcher(RaceLinkRoom room, o2_2 state, int branch) {
        this.branch = branch;
        this.room = room;
        this.state = state;
    }

    @Override public Object invoke(Object scope, Object composer, Object changed) {
        switch (branch) {
            case 0 -> {
                return RaceLinkUiKt.raceLinkRoomOptions(room, state, (v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            default -> {
                return RaceLinkUiKt.raceLinkRoomList(room, state, (v.c_2) scope, (k_2) composer, (Integer) changed);
            }
        }
    }
}
