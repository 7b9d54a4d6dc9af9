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
     * Unlike the three-argument dispatchers, p0 is the k_2 and p1 the Integer. Branches 0 and 1
     * pick the numbered actions, and any other value renders the free edition banner.
     */
    @Override public Object invoke(Object p0, Object p1) {
        switch (branch) {
            case 0 -> {
                return DriveLabUiKt.numberedAction((a_2) action, (int) index, (k_2) p0, (Integer) p1);
            }
            case 1 -> {
                return DriveLabUiKt.secondaryNumberedAction((a_2) action, (int) index, (k_2) p0, (Integer) p1);
            }
            default -> {
                return EditionUiKt.renderFreeEditionBanner((a_2) action, (int) index, (k_2) p0, (Integer) p1);
            }
        }
    }
}
