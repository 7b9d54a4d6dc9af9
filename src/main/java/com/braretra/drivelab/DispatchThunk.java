/*
 * Packs nineteen no-argument calls into one z4.a_2 type. The selector chosen at construction
 * decides which static function invoke calls, and the two captured values are cast to that
 * function's parameter types. Many branches take a captured value plus a z0_2 holder, and the
 * second constructor types that holder up front.
 */
package com.braretra.drivelab;

import android.content.Context;

import q0.z0_2;

public final class DispatchThunk implements z4.a_2 {
  /**
   * Values 0 to 17 pick explicit branches. 18 and any other value fall through to the default, so
   * a number out of range runs RoomHeaderCard's handler instead of throwing.
   */
  public final int selector;

  /**
   * first and second are typed Object because their real types vary by selector. A mismatch shows
   * up only as a ClassCastException when invoke runs, not at construction.
   */
  public final Object first;

  /**
   * Under the second constructor, first is always a z0_2. That fits the branches that cast it so
   * (0, 1, 9 to 13 and 15); for example, selector 12 then keeps a LabTab in second.
   */
  public final Object second;

  public DispatchThunk(int selector, Object first, Object second) {
    this.selector = selector;
    this.first = first;
    this.second = second;
  }

  @Override
  public final Object invoke() {
    switch (selector) {
      case 0: return DriveLabUiKt$DashboardSectionList$3$1$dragModifier$1$1.onDragEnd(((z0_2)first),((z0_2)second));
      // Several branches from here on pass second before first, because their targets take the
      // captured value ahead of the z0_2 holder.
      case 1: return AutoCoDriverKt.noteToggle$lambda$51$24(((AutoCoDriverNote)second),((z0_2)first));
      case 2: return AutoCoDriverKt.AutoCoDriverCard$lambda$9$0(((z4.c_2)first),((AutoCoDriverTiming)second));
      case 3: return AutoCoDriverKt.AutoCoDriverCard$lambda$9$3(((z4.c_2)first),((AutoCoDriverDetail)second));
      case 4: return AutoCoDriverKt.AutoCoDriverCard$lambda$9$6(((z4.c_2)first),((AutoCoDriverVoiceRate)second));
      case 5: return DriveIntelligenceKt.DriftReviewScreen$lambda$24$3_10(((DriveLabViewModel)first),((DriveIntelligenceSensitivity)second));
      case 6: return DriveIntelligenceKt.DriftReviewScreen$lambda$33$6_20(((DriveLabViewModel)first),((DriveStoryDetail)second));
      case 7: return DriveLabUiKt.DriveLabApp$lambda$9_4$lambda$1_10(((DriveLabViewModel)first),((MainTab)second));
      case 8: return DriveLabUiKt.AnalyzeScreen$lambda$36_0$lambda$13_10$lambda$10_10(((AnalyzerState)first),((DriveLabViewModel)second));
      case 9: return DriveLabUiKt.DriveLabApp$lambda$9$0(((AnalyzeTab)second),((z0_2)first));
      case 10: return DriveLabUiKt.DriveLabApp$lambda$9$12(((MainTab)second),((z0_2)first));
      case 11: return DriveLabUiKt.AnalyzeScreen$lambda$36_4$lambda$33_2_0(((AchievementCategory)second),((z0_2)first));
      case 12: return DriveLabUiKt.SetupScreen$lambda$58$lambda$45(((LabTab)second),((z0_2)first));
      case 13: return DriveLabUiKt.GraphKit$lambda$28$0(((TraceChartMode)second),((z0_2)first));
      case 14: return EditionUiKt.FeatureRowInternal$lambda$24_0$lambda$23_0$lambda$22_0$lambda$21_1(((Context)first),((z4.a_2)second));
      case 15: return LicenseUiKt.LicenseButtonsRowStyled$lambda$148_0$lambda$144_0(((z4.a_2)second),((z0_2)first));
      case 16: return RaceLinkUiKt.ConnectedBannerInternal$lambda$585_0$lambda$579_2_0$lambda$578_1_0_4$lambda$575_1_0_0$lambda$570_1$lambda$567_1(((z4.c_2)first),((RaceLinkFriend)second));
      case 17: return RaceLinkUiKt.RoomMemberChip$lambda$179$lambda$173_0$lambda$159$lambda$157_0_20$lambda$155_0_0_0(((Context)first),((RaceLinkRoom)second));
      default: return RaceLinkUiKt.RoomHeaderCard$lambda$179$lambda$173_0_0$lambda$166$lambda$164_1_0$lambda$162_1_0_0(((z4.c_2)first),((q0.x0_2)second));
    }
  }

  // Same fields as the other constructor, taking the state holder as the middle argument.
  public DispatchThunk(Object second, z0_2 first, int selector) {
    this.selector = selector;
    this.second = second;
    this.first = first;
  }
}
