/*
 * Captures a title, a subtitle, a click callback and flags, and renders them through one of two
 * composables when invoked with a composer and change flags. Both branches pass identical
 * arguments; kind 0 selects addressCard and any other value selects renderFullEditionPreviewCard.
 */
package com.braretra.drivelab;

import q0.Composer;
import z4.Function0;
import z4.Function2;

public final class TextLambda implements Function2 {
   // Selects which composable invoke dispatches to.
   public final int kind;
   public final String title;
   public final String subtitle;
   public final Function0 onClick;
   public final int flags;

   public TextLambda(String title, String subtitle, Function0 onClick, int flags, int kind) {
      this.kind = kind;
      this.title = title;
      this.subtitle = subtitle;
      this.onClick = onClick;
      this.flags = flags;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      // Nothing is checked here; a null title, subtitle or callback is passed on as it is.
      switch (this.kind) {
         case 0: {
            Composer composer = (Composer)composerArg;
            int changed = (Integer)changedArg;
            return DriveLabUiKt.addressCard(this.title, this.subtitle, this.onClick, this.flags, composer, changed);
         }
         default: {
            Composer composer = (Composer)composerArg;
            int changed = (Integer)changedArg;
            return EditionUiKt.renderFullEditionPreviewCard(this.title, this.subtitle, this.onClick, this.flags, composer, changed);
         }
      }
   }
}
