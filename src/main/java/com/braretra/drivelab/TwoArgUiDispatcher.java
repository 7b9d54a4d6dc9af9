package com.braretra.drivelab;

import q0.k_2;
import z4.a_2;
import z4.e_2;

// Two-argument composable lambda bound to an action and an int, chosen by branch.
public final class TwoArgUiDispatcher
        implements e_2 {

    public final a_2 action;
    public final int index;
    public final int branch;

    public TwoArgUiDispatcher(a_2 action, int index, int branch) {
        this.branch = branch;
        this.action = action;
        this.index = index;
    }

    /**
     * Unlike the three-argument dispatchers, there is no scope: the composer comes first.
     * Branches 0 and 1 pick the numbered actions, and any other value renders the free edition
     * banner.
     */
    @Override public Object invoke(Object composer, Object changed) {
        switch (branch) {
            case 0 -> {
                return DriveLabUiKt.numberedAction(action, index, (k_2) composer, (Integer) changed);
            }
            case 1 -> {
                return DriveLabUiKt.secondaryNumberedAction(action, index, (k_2) composer, (Integer) changed);
            }
            default -> {
                return EditionUiKt.renderFreeEditionBanner(action, index, (k_2) composer, (Integer) changed);
            }
        }
    }
}
