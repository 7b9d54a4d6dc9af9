/*
 * Holds a text, an enabled flag, a click action and an index for an option row drawn by one of
 * three functions chosen by kind. invoke forwards them in that order, followed by composer and
 * changed.
 */
package com.braretra.drivelab;

public final class DriveLabStringLambda implements z4.e_2 {
    public final int kind;
    public final String text;
    public final boolean enabled;
    public final z4.a_2 onClick;
    public final int index;

    public DriveLabStringLambda(String text, boolean enabled, z4.a_2 onClick, int index, int kind) {
        this.kind = kind;
        this.text = text;
        this.enabled = enabled;
        this.onClick = onClick;
        this.index = index;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.kind) {
            case 0:
                return AutoCoDriverKt.coDriverOptionRow(this.text, this.enabled, this.onClick, this.index, (q0.k_2) composer, (Integer) changed);
            case 1:
                return DriveLabUiKt.toggleOptionRow(this.text, this.enabled, this.onClick, this.index, (q0.k_2) composer, (Integer) changed);
            // Any kind other than 0 or 1 uses the race-link row.
            default:
                return RaceLinkUiKt.raceLinkOptionRow(this.text, this.enabled, this.onClick, this.index, (q0.k_2) composer, (Integer) changed);
        }
    }
}
