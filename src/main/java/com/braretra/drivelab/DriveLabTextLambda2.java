/*
 * Forwards a text, a label and an index to labeledValueRow, statTile or raceLinkInfoRow, depending
 * on kind.
 */
package com.braretra.drivelab;

public final class DriveLabTextLambda2 implements z4.e_2 {
    public final int kind;
    public final String text;
    public final String label;
    public final int index;

    /**
     * Takes index before label, but invoke passes label before index, so both String arguments
     * must be placed by position with care.
     */
    public DriveLabTextLambda2(String text, int index, String label, int kind) {
        this.kind = kind;
        this.text = text;
        this.label = label;
        this.index = index;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.kind) {
            case 0:
                return DriveLabUiKt.labeledValueRow(this.text, this.label, this.index, (q0.k_2) composer, (Integer) changed);
            case 1:
                return DriveLabUiKt.statTile(this.text, this.label, this.index, (q0.k_2) composer, (Integer) changed);
            default:
                return RaceLinkUiKt.raceLinkInfoRow(this.text, this.label, this.index, (q0.k_2) composer, (Integer) changed);
        }
    }
}
