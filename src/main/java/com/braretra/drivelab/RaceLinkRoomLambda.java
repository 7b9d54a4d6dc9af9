/*
 * Captures a room and a slot number so invoke(composer, changed) can draw one of three
 * RaceLinkUiKt pieces for that room. Variant 0 draws waitingForSetupCardEntry, 1 draws roomHeader,
 * and any other value draws leaderboardContent. The slot is passed through unchanged.
 */
package com.braretra.drivelab;

public final class RaceLinkRoomLambda implements z4.e_2 {
    // Selects which composable invoke() forwards to.
    public final int variant;
    public final RaceLinkRoom room;
    public final int slot;

    public RaceLinkRoomLambda(RaceLinkRoom raceLinkRoom, int slot, int variant) {
        this.variant = variant;
        this.room = raceLinkRoom;
        this.slot = slot;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.variant) {
            case 0:
                return RaceLinkUiKt.waitingForSetupCardEntry(this.room, this.slot, (q0.k_2) composer, (Integer) changed);
            case 1:
                return RaceLinkUiKt.roomHeader(this.room, this.slot, (q0.k_2) composer, (Integer) changed);
            default:
                return RaceLinkUiKt.leaderboardContent(this.room, this.slot, (q0.k_2) composer, (Integer) changed);
        }
    }
}
