/*
 * Captures a SharedPreferences instance and a store so that a Function1 can run one of two effects
 * with them. Kind 0 selects observeMapNotes and any other value selects preferenceListenerEffect;
 * each receives the invoke argument cast to z_2.
 */
package com.braretra.drivelab;

import android.content.SharedPreferences;

import q0.x0_2;
import q0.z_2;
import z4.Function1;

public final class PreferencesLambda implements Function1 {
   // Selects which effect invoke dispatches to.
   public final int kind;
   public final SharedPreferences preferences;
   public final x0_2 store;

   public PreferencesLambda(SharedPreferences preferences, x0_2 store, int kind) {
      this.kind = kind;
      this.preferences = preferences;
      this.store = store;
   }

   @Override
   public final Object invoke(Object scopeArg) {
      switch (this.kind) {
         case 0:
            return AutoCoDriverKt.observeMapNotes(this.preferences, this.store, (z_2)scopeArg);
         default:
            return AutoCoDriverKt.preferenceListenerEffect(this.preferences, this.store, (z_2)scopeArg);
      }
   }
}
