/*
 * Holds two untyped values and two ints for a two-argument content callback. caseIndex decides
 * both the target function and how primary and secondary are cast, so the stored objects must
 * match the case they were built for.
 */
package com.braretra.drivelab;

public final class MixedUiContentDispatcher implements z4.e_2 {

  public final int caseIndex;
  public final Object primary;
  public final Object secondary;
  /**
   * Passed through as plain ints; their meaning belongs to the target function.
   */
  public final int firstIndex;
  public final int secondIndex;

  public MixedUiContentDispatcher(Object primary, Object secondary, int firstIndex, int secondIndex, int caseIndex) {
    this.caseIndex = caseIndex;
    this.primary = primary;
    this.secondary = secondary;
    this.firstIndex = firstIndex;
    this.secondIndex = secondIndex;
  }

  @Override
  public final Object invoke(Object composer, Object changed) {
    switch (this.caseIndex) {
      case 0:
        return DriveLabUiKt.motionSimStateCard((String) primary, firstIndex, (ConnectionState) secondary, secondIndex, (q0.k_2) composer, (Integer) changed);
      case 1:
        // Here primary must be a CrashIncident and secondary a g1.p_2.
        return UiComponentsKt.crashStickman((CrashIncident) primary, (g1.p_2) secondary, firstIndex, secondIndex, (q0.k_2) composer, (Integer) changed);
      default:
        // Any index other than 0 or 1 treats both stored values as Strings.
        return UiComponentsKt.labelValueRow((String) primary, (String) secondary, firstIndex, secondIndex, (q0.k_2) composer, (Integer) changed);
    }
  }

  /**
   * Always builds the case 0 form, storing status as primary and connectionState as secondary,
   * which is where the motionSimStateCard branch casts them from.
   */
  public MixedUiContentDispatcher(String status, int firstIndex, ConnectionState connectionState, int secondIndex) {
    this.caseIndex = 0;
    this.primary = status;
    this.firstIndex = firstIndex;
    this.secondary = connectionState;
    this.secondIndex = secondIndex;
  }
}
