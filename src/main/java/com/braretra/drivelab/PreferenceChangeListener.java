/*
 * Forwards each shared-preference change, together with a captured store, to one of two handlers
 * picked by kind at construction: 0 selects onPreferenceChanged and any other value selects
 * onPreferenceChanged2.
 */
package com.braretra.drivelab;

import android.content.SharedPreferences;

import q0.x0_2;

public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
   // Selects which handler receives the change.
   public final int kind;
   public final x0_2 store;

   public PreferenceChangeListener(x0_2 store, int kind) {
      this.kind = kind;
      this.store = store;
   }

   /**
    * Android can report a null key when the preferences are cleared; that key is passed on
    * unchanged.
    */
   @Override
   public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
      switch (this.kind) {
         case 0:
            AutoCoDriverKt.onPreferenceChanged(this.store, preferences, key);
            return;
         default:
            AutoCoDriverKt.onPreferenceChanged2(this.store, preferences, key);
            return;
      }
   }
}
