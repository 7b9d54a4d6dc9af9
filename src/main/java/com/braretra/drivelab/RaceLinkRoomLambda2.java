/*
 * Captures the inputs of one of two composables and renders that composable when invoked with a
 * composer and change flags. Each constructor fixes the kind, so kind is only ever 0 or 1. Each
 * constructor also arranges its values so that the matching branch finds them in the slots it
 * casts.
 */
package com.braretra.drivelab;

import q0.Composer;
import z4.Function0;
import z4.Function1;
import z4.Function2;

public final class RaceLinkRoomLambda2 implements Function2 {
   // Selects which composable invoke dispatches to.
   public final int kind;
   public final Object first;
   public final Object second;
   /**
    * Shared by both kinds and passed straight through as a primitive boolean, unlike the Object
    * slots.
    */
   public final boolean flag;
   public final Object third;
   public final Object fourth;
   public final int flags;

   /**
    * Fixes kind 1, which invoke handles in its default branch. The two callbacks land in third and
    * fourth.
    */
   public RaceLinkRoomLambda2(RaceLinkRoom room, RaceLinkLocalRace race, boolean flag, Function1 onAction, Function0 onDismiss, int flags) {
      this.kind = 1;
      this.first = room;
      this.second = race;
      this.flag = flag;
      this.third = onAction;
      this.fourth = onDismiss;
      this.flags = flags;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      switch (this.kind) {
         case 0: {
            String title = (String)this.first;
            Double firstValue = (Double)this.third;
            Double secondValue = (Double)this.fourth;
            String subtitle = (String)this.second;
            Composer composer = (Composer)composerArg;
            int changed = (Integer)changedArg;
            return DriveLabUiKt.coordinateCard(title, firstValue, secondValue, subtitle, this.flag, this.flags, composer, changed);
         }
         default: {
            RaceLinkRoom room = (RaceLinkRoom)this.first;
            RaceLinkLocalRace race = (RaceLinkLocalRace)this.second;
            Function1 onAction = (Function1)this.third;
            Function0 onDismiss = (Function0)this.fourth;
            Composer composer = (Composer)composerArg;
            int changed = (Integer)changedArg;
            return RaceLinkUiKt.lobbyControlsEntry(room, race, this.flag, onAction, onDismiss, this.flags, composer, changed);
         }
      }
   }

   /**
    * Fixes kind 0. The subtitle goes into second and the two Doubles into third and fourth, while
    * invoke passes them in the order title, first value, second value, subtitle.
    */
   public RaceLinkRoomLambda2(String title, Double firstValue, Double secondValue, String subtitle, boolean flag, int flags) {
      this.kind = 0;
      this.first = title;
      this.third = firstValue;
      this.fourth = secondValue;
      this.second = subtitle;
      this.flag = flag;
      this.flags = flags;
   }
}
