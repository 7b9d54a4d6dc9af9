/*
 * Captures a list, a flag, a z4.c_2 callback and a changed mask so invoke(composer, changed) can
 * draw one of three RaceLinkUiKt cards: chatCard for variant 0, inviteFriendsCard for 1, and
 * friendsCard for any other value. The three targets share one signature, so a single constructor
 * serves them all and only variant tells them apart.
 */
package com.braretra.drivelab;

import java.util.List;

public final class RaceLinkScreenLambda implements z4.e_2 {
    // Selects which composable invoke() forwards to.
    public final int variant;
    public final List items;
    public final boolean flag;
    public final z4.c_2 callback;
    public final int changedFlags;

    public RaceLinkScreenLambda(List items, boolean flag, z4.c_2 callback, int changedFlags, int variant) {
        this.variant = variant;
        this.items = items;
        this.flag = flag;
        this.callback = callback;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.variant) {
            case 0:
                return RaceLinkUiKt.chatCard(this.items, this.flag, this.callback, this.changedFlags, (q0.k_2) composer, (Integer) changed);
            case 1:
                return RaceLinkUiKt.inviteFriendsCard(this.items, this.flag, this.callback, this.changedFlags, (q0.k_2) composer, (Integer) changed);
            default:
                return RaceLinkUiKt.friendsCard(this.items, this.flag, this.callback, this.changedFlags, (q0.k_2) composer, (Integer) changed);
        }
    }
}
