/*
 * Adapts two composable section builders to the three-argument ComposableFunction3 shape, so
 * either can be passed as one lambda object. It captures a title, the settings and the connection
 * state. On invoke it casts the untyped scope, composer and change-flag arguments and forwards
 * them with the captured values.
 */
package com.braretra.drivelab;

import functions.ComposableFunction3;
import lazy.SectionScope;
import runtime.Composer;

public final class DriveLabScreenLambda implements ComposableFunction3 {
    public final int mode;
    public final String title;
    public final AppSettings settings;
    public final ConnectionState connectionState;

    public DriveLabScreenLambda(String title, AppSettings settings, ConnectionState connectionState, int mode) {
        this.mode = mode;
        this.title = title;
        this.settings = settings;
        this.connectionState = connectionState;
    }

    @Override
    public final Object invoke(Object scopeObject, Object composerObject, Object changedObject) {
        // Mode 0 renders the connection status item; any other value, not only 1, renders the
        // connection settings item.
        switch (this.mode) {
            case 0: {
                SectionScope scope = (SectionScope)scopeObject;
                Composer composer = (Composer)composerObject;
                // The change flags are unboxed from Integer, so a null or non-Integer third
                // argument throws.
                int changed = (Integer)changedObject;
                return DriveLabUiKt.connectionStatusItem(this.title, this.settings, this.connectionState, scope, composer, changed);
            }
            default: {
                SectionScope scope = (SectionScope)scopeObject;
                Composer composer = (Composer)composerObject;
                int changed = (Integer)changedObject;
                return DriveLabUiKt.connectionSettingsItem(this.title, this.settings, this.connectionState, scope, composer, changed);
            }
        }
    }
}
