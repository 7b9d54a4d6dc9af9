/*
 * Lets the activity's mainContent or themedContent, chosen by kind, be passed as a two-argument
 * z4.e_2 that forwards the activity with composer and changed.
 */
package com.braretra.drivelab;

public final class MainActivityLambda implements z4.e_2 {
    public final int kind;
    public final MainActivity activity;

    public MainActivityLambda(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.kind) {
            case 0:
                return MainActivity.mainContent(this.activity, (q0.k_2) composer, (Integer) changed);
            // Any kind other than 0 selects themedContent.
            default:
                return MainActivity.themedContent(this.activity, (q0.k_2) composer, (Integer) changed);
        }
    }
}
