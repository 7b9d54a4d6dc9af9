/*
 * Packages the arguments of one of four calls so that a single Function1 can stand in for any of
 * them. A constructor stores up to four captured values plus a kind, and invoke later casts them
 * back and forwards the one argument it receives as the last parameter. The general constructor
 * leaves the kind to the caller. The four-argument constructor fixes kind 2 and places its values
 * where case 2 reads them.
 */
package com.braretra.drivelab;

import android.content.Context;

import java.util.List;

import q0.o2_2;
import q0.z0_2;
import q0.z_2;
import v.o_2;
import z4.Function1;

public final class AutoCoachLambda implements Function1 {
   // Selects which call invoke dispatches to.
   public final int kind;
   public final Object first;
   public final Object second;
   public final Object third;
   /**
    * Declared as o2_2, yet cases 0 and 1 cast it to z0_2, and the general constructor only accepts
    * a z0_2 here.
    */
   public final o2_2 state;

   public AutoCoachLambda(Object first, Object second, z0_2 third, z0_2 state, int kind) {
      this.kind = kind;
      this.first = first;
      this.second = second;
      this.third = third;
      this.state = state;
   }

   @Override
   public final Object invoke(Object scopeArg) {
      switch (this.kind) {
         case 0:
            return AutoCoDriverKt.speechEffect((Context)this.first, (AutoCoDriverVoiceRate)this.second, (z0_2)this.third, (z0_2)this.state, (z_2)scopeArg);
         case 1:
            return DriveLabUiKt.achievementsScreenList((DriverProgress)this.first, (List)this.second, (z0_2)this.third, (z0_2)this.state, (o_2)scopeArg);
         case 2: {
            List sessions = (List)this.second;
            DriveLabViewModel viewModel = (DriveLabViewModel)this.third;
            Context context = (Context)this.first;
            o_2 listScope = (o_2)scopeArg;
            return DriveLabUiKt.sessionsScreen(sessions, viewModel, this.state, context, listScope);
         }
         default:
            return RaceLinkUiKt.screenList((o2_2)this.first, (DriveLabViewModel)this.second, (o2_2)this.third, this.state, (o_2)scopeArg);
      }
   }

   public AutoCoachLambda(List sessions, DriveLabViewModel viewModel, z0_2 state, Context context) {
      this.kind = 2;
      this.second = sessions;
      this.third = viewModel;
      this.state = state;
      this.first = context;
   }
}
