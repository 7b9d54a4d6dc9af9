/*
 * Holds seven values for one of two two-argument calls, a note card or the automatic drive session
 * status. invoke forwards them with the cast composer and changed arguments. Each constructor
 * fixes the selector, and the fields are typed Object because their contents differ between the
 * two.
 */
package com.braretra.drivelab;

import android.content.Context;
import android.content.SharedPreferences;

import q0.z0_2;

public final class SessionStateFn2 implements z4.e_2 {
  public final int selector;

  public final Object stateA;

  public final Object stateB;

  public final Object note;

  /**
   * prefs holds a SharedPreferences for selector 0 but a DriveSessionMetrics for selector 1. note
   * and context also change type, context being a String for selector 0, so read each field
   * through the branch that casts it.
   */
  public final Object prefs;

  public final Object context;

  public final Object stateC;

  public final Object stateD;

  /**
   * Takes note, prefs and context first, while invoke splits the four holders around them to match
   * NoteCard's parameter order: stateA and stateB, then note, prefs and context, then stateC and
   * stateD.
   */
  public SessionStateFn2(AutoCoDriverNote note, SharedPreferences prefs, String context,
      z0_2 stateA, z0_2 stateB, z0_2 stateC, z0_2 stateD) {
    selector = 0;
    this.stateA = stateA;
    this.stateB = stateB;
    this.note = note;
    this.prefs = prefs;
    this.context = context;
    this.stateC = stateC;
    this.stateD = stateD;
  }

  public SessionStateFn2(SessionSummary stateA, CompletedDriveSession stateB, AppSettings stateC,
      DriveSessionMetrics stateD, SessionSummary note, DriveSessionMetrics prefs, Context context)
          {
    selector = 1;
    this.stateA = stateA;
    this.stateB = stateB;
    this.stateC = stateC;
    this.stateD = stateD;
    this.note = note;
    this.prefs = prefs;
    this.context = context;
  }

  @Override
  public final Object invoke(Object composer, Object changed) {
    switch (selector) {
      case 0: return AutoCoDriverKt.NoteCard$lambda$65(((z0_2) stateA),((z0_2) stateB),((AutoCoDriverNote)
              note),((SharedPreferences)
              prefs),((String)
              context),((z0_2) stateC),((z0_2) stateD),((q0.k_2)composer),((Integer)changed));
      default: return AutomaticDriveSessionKt.AutomaticDriveSessionStatus(((SessionSummary) stateA),((CompletedDriveSession) stateB),((AppSettings) stateC),((DriveSessionMetrics) stateD),((SessionSummary)
              note),((DriveSessionMetrics)
              prefs),((Context)
              context),((q0.k_2)composer),((Integer)changed));
    }
  }
}
