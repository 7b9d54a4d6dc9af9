/*
 * Maps a caseIndex fixed at construction to one of thirty three-argument content functions in the
 * generated RaceLink, StartupUpdateNotice and TrackLab singleton classes. Scope, composer and
 * changed are forwarded untouched after casting, and the chosen function's result is returned as
 * is. Indices 0 to 16 reach RaceLink, 17 and 18 reach StartupUpdateNotice, and 19 onward reach
 * TrackLab.
 */
package com.braretra.drivelab;

import t.g1_2;

public final class ComposableSingletonsRaceLinkDispatcher implements z4.f_2 {

  /**
   * Selects the target function; it never changes after construction, so each instance always
   * renders the same piece of content.
   */
  public final int caseIndex;

  public ComposableSingletonsRaceLinkDispatcher(int caseIndex) {
    this.caseIndex = caseIndex;
  }

  @Override
  public final Object invoke(Object scope, Object composer, Object changed) {
    // The scope type depends on the case. Indices 4, 19 and 28 and the default cast it to v.c_2,
    // while every other listed index casts it to t.g1_2. A caller passing the other kind of scope
    // gets a ClassCastException.
    switch (this.caseIndex) {
      case 0:
        return ComposableSingletons$RaceLinkUiKt.sendButton((g1_2) scope, (q0.k_2) composer, (Integer) changed);
      case 1:
        return ComposableSingletons$RaceLinkUiKt.joinButton((g1_2) scope, (q0.k_2) composer, (Integer) changed);
      case 2:
        return ComposableSingletons$RaceLinkUiKt.acceptButton((g1_2) scope, (q0.k_2) composer, (Integer) changed);
      case 3:
        return ComposableSingletons$RaceLinkUiKt.declineButton((g1_2) scope, (q0.k_2) composer, (Integer) changed);
      case 4:
        // One of the four cases whose scope is a v.c_2 rather than a t.g1_2.
        return ComposableSingletons$RaceLinkUiKt.friendRequestsSubheading((v.c_2) scope, (q0.k_2) composer, (Integer) changed);
      case 5:
        return ComposableSingletons$RaceLinkUiKt.leaveRoomButton((g1_2) scope, (q0.k_2) composer, (Integer) changed);
      case 6:
        return ComposableSingletons$RaceLinkUiKt.copyFriendCodeButton((g1_2) scope, (q0.k_2) composer, (Integer) changed);
      case 7:
        return ComposableSingletons$RaceLinkUiKt.refreshProfileButton((g1_2) scope, (q0.k_2) composer, (Integer) changed);
      case 8:
        return ComposableSingletons$RaceLinkUiKt.joinRoomButton((g1_2) scope, (q0.k_2) composer, (Integer) changed);
      case 9:
        return ComposableSingletons$RaceLinkUiKt.saveButton((g1_2) scope, (q0.k_2) composer, (Integer) changed);
      case 10:
        return ComposableSingletons$RaceLinkUiKt.openLobbyButton((g1_2) scope, (q0.k_2) composer, (Integer) changed);
      case 11:
        return ComposableSingletons$RaceLinkUiKt.addButton((g1_2) scope, (q0.k_2) composer, (Integer) changed);
      case 12:
        return ComposableSingletons$RaceLinkUiKt.copyCodeButton((g1_2) scope, (q0.k_2) composer, (Integer) changed);
      case 13:
        return ComposableSingletons$RaceLinkUiKt.notReadyButton((g1_2) scope, (q0.k_2) composer, (Integer) changed);
      case 14:
        return ComposableSingletons$RaceLinkUiKt.readyButton((g1_2) scope, (q0.k_2) composer, (Integer) changed);
      case 15:
        return ComposableSingletons$RaceLinkUiKt.startRaceButton((g1_2) scope, (q0.k_2) composer, (Integer) changed);
      case 16:
        return ComposableSingletons$RaceLinkUiKt.inviteButton((g1_2) scope, (q0.k_2) composer, (Integer) changed);
      case 17:
        // Indices 17 and 18 are the only two that call into the StartupUpdateNotice singletons.
        return ComposableSingletons$StartupUpdateNoticeKt.updateNowButton((g1_2) scope, (q0.k_2) composer, (Integer) changed);
      case 18:
        return ComposableSingletons$StartupUpdateNoticeKt.laterButton((g1_2) scope, (q0.k_2) composer, (Integer) changed);
      case 19:
        // From here on every target lives in the TrackLab singletons.
        return ComposableSingletons$TrackLabUiKt.motionSimNotice((v.c_2) scope, (q0.k_2) composer, (Integer) changed);
      case 20:
        return ComposableSingletons$TrackLabUiKt.saveCourseButton((g1_2) scope, (q0.k_2) composer, (Integer) changed);
      case 21:
        return ComposableSingletons$TrackLabUiKt.cancelButton((g1_2) scope, (q0.k_2) composer, (Integer) changed);
      case 22:
        return ComposableSingletons$TrackLabUiKt.armCourseButton((g1_2) scope, (q0.k_2) composer, (Integer) changed);
      case 23:
        return ComposableSingletons$TrackLabUiKt.cancelArmedRunButton((g1_2) scope, (q0.k_2) composer, (Integer) changed);
      case 24:
        return ComposableSingletons$TrackLabUiKt.stopTrackLabButton((g1_2) scope, (q0.k_2) composer, (Integer) changed);
      case 25:
        return ComposableSingletons$TrackLabUiKt.deleteButton((g1_2) scope, (q0.k_2) composer, (Integer) changed);
      case 26:
        return ComposableSingletons$TrackLabUiKt.unlockFullButton((g1_2) scope, (q0.k_2) composer, (Integer) changed);
      case 27:
        return ComposableSingletons$TrackLabUiKt.getFullEditionButton((g1_2) scope, (q0.k_2) composer, (Integer) changed);
      case 28:
        return ComposableSingletons$TrackLabUiKt.trialCompleteNotice((v.c_2) scope, (q0.k_2) composer, (Integer) changed);
      // Any index not listed above, including 29 and negatives, falls through to upgradeCardItem.
      default:
        return ComposableSingletons$TrackLabUiKt.upgradeCardItem((v.c_2) scope, (q0.k_2) composer, (Integer) changed);
    }
  }
}
