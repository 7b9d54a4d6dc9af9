/*
 * Captures a content function and a changed mask so invoke(composer, changed) can pass them, with
 * the incoming composer and changed value, to one of two DriveLabUiKt wrappers. Variant 0 calls
 * responsivePageFrame, and any other value calls driveLabTheme.
 */
package com.braretra.drivelab;

public final class DriveLabOverlayLambda implements z4.e_2 {
    // Selects which composable invoke() forwards to.
    public final int variant;
    public final z4.e_2 content;
    public final int changedFlags;

    /**
     * Parameters arrive as changedFlags, variant, content, which is not the field order.
     */
    public DriveLabOverlayLambda(int changedFlags, int variant, z4.e_2 content) {
        this.variant = variant;
        this.content = content;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // Everything is unpacked before the switch because both branches pass the same four
        // arguments.
        z4.e_2 content = this.content;
        int changedFlags = this.changedFlags;
        q0.k_2 currentComposer = (q0.k_2) composer;
        int changedValue = (Integer) changed;
        switch (this.variant) {
            case 0:
                return DriveLabUiKt.responsivePageFrame(content, changedFlags, currentComposer, changedValue);
            default:
                return DriveLabUiKt.driveLabTheme(content, changedFlags, currentComposer, changedValue);
        }
    }
}
