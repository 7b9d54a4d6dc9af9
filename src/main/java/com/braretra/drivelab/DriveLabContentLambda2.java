/*
 * Supplies nine item-content functions as z4.f_2 instances that carry a single int mode. Kind
 * selects the function, and invoke forwards mode followed by the scope, composer and changed
 * arguments. Every branch but the last calls into DriveLabUiKt, and every branch casts scope to
 * v.c_2, so an instance must only be invoked with such a scope.
 */
package com.braretra.drivelab;

public final class DriveLabContentLambda2 implements z4.f_2 {
    public final int kind;
    /**
     * Passed unchanged as the first argument of whichever function kind selects; its meaning
     * belongs to that function.
     */
    public final int mode;

    public DriveLabContentLambda2(int mode, int kind) {
        this.kind = kind;
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object scope, Object composer, Object changed) {
        switch (this.kind) {
            case 0:
                return DriveLabUiKt.headerItem(this.mode, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            case 1:
                return DriveLabUiKt.summaryItem(this.mode, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            case 2:
                return DriveLabUiKt.statusItem(this.mode, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            case 3:
                return DriveLabUiKt.metricsItem(this.mode, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            case 4:
                return DriveLabUiKt.historyItem(this.mode, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            case 5:
                return DriveLabUiKt.badgeItem(this.mode, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            case 6:
                return DriveLabUiKt.settingsItem(this.mode, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            case 7:
                return DriveLabUiKt.footerItem(this.mode, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            // Kind 8 and every value not matched above call RaceLinkUiKt.lobbyItem.
            default:
                return RaceLinkUiKt.lobbyItem(this.mode, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
        }
    }
}
