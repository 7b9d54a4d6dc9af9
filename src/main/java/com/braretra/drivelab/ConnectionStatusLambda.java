package com.braretra.drivelab;

/**
 * Wraps one q0.x0_2 state so a no-argument invoke() can run one of five callbacks on it. Variant 0
 * goes to ConnectionTestUiKt.testStateCallback, variants 1–3 to the first three DriveLabUiKt state
 * callbacks, and any other value to fourthStateCallback. Each callback's result is returned
 * unchanged.
 */
public final class ConnectionStatusLambda implements z4.a_2 {
    // Selects which callback invoke() forwards to.
    public final int variant;
    public final q0.x0_2 state;

    public ConnectionStatusLambda(q0.x0_2 state, int variant) {
        this.variant = variant;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return ConnectionTestUiKt.testStateCallback(this.state);
            case 1:
                return DriveLabUiKt.firstStateCallback(this.state);
            case 2:
                return DriveLabUiKt.secondStateCallback(this.state);
            case 3:
                return DriveLabUiKt.thirdStateCallback(this.state);
            default:
                return DriveLabUiKt.fourthStateCallback(this.state);
        }
    }
}
