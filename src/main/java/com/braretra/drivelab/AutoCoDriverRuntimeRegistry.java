/*
 * Holds a static flag saying whether an external host is active, read and set through the single
 * INSTANCE; the flag starts false.
 */
package com.braretra.drivelab;

final class AutoCoDriverRuntimeRegistry {
    public static final AutoCoDriverRuntimeRegistry INSTANCE = new AutoCoDriverRuntimeRegistry();
    private static boolean externalHostActive;

    private AutoCoDriverRuntimeRegistry() {
    }

    public final boolean getExternalHostActive() {
        return externalHostActive;
    }

    public final void setExternalHostActive(boolean externalHostActive) {
        AutoCoDriverRuntimeRegistry.externalHostActive = externalHostActive;
    }
}
