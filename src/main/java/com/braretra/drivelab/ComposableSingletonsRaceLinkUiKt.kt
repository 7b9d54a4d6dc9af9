/*
 * Holds the fixed text content used by the RaceLink screen as composable lambdas: a section header
 * and subheadings typed for lazy-list item content, button captions typed as RowScope slots, and
 * receiver-less labels and placeholders. Because each lambda is an object property, it is created
 * once, and callers pass the same instance on every recomposition. No state is shared between
 * them.
 */
package com.braretra.drivelab

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Every member is an immutable lambda that renders only constant strings, so reusing it from any
 * call site has no side effects.
 */
internal object `ComposableSingletons$RaceLinkUiKt` {
  /**
   * The LazyItemScope receiver lets this be passed directly as the content of a LazyListScope
   * item.
   */
  internal val raceLinkHeader: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(
      "RaceLink",
      "Create a private room, invite friends, chat, race live, and compare results entirely inside DriveLab."
    )
  }

  /**
   * Passes a fixed heading and hint to RaceLinkSubheading, the same pattern as
   * friendRequestsSubheading.
   */
  internal val raceInvitesSubheading: @Composable LazyItemScope.() -> Unit = {
    RaceLinkSubheading("RACE INVITES", "Join a friend without leaving DriveLab")
  }

  internal val friendRequestsSubheading: @Composable LazyItemScope.() -> Unit = {
    RaceLinkSubheading("FRIEND REQUESTS", "Accept drivers you recognize")
  }

  /**
   * RowScope lambdas match the content slot of Material3 buttons, which lay their content out in a
   * Row.
   */
  internal val leaveRoomButton: @Composable RowScope.() -> Unit = {
    Text("LEAVE RACELINK ROOM")
  }

  internal val copyFriendCodeButton: @Composable RowScope.() -> Unit = {
    Text("COPY FRIEND CODE")
  }

  internal val refreshProfileButton: @Composable RowScope.() -> Unit = {
    Text("REFRESH PROFILE")
  }

  /**
   * Receiver-less lambdas fit slots such as a text field's label or placeholder.
   */
  internal val nicknameLabel: @Composable () -> Unit = {
    Text("RaceLink nickname")
  }

  internal val saveButton: @Composable RowScope.() -> Unit = {
    Text("SAVE")
  }

  internal val openLobbyButton: @Composable RowScope.() -> Unit = {
    Text("OPEN RACELINK LOBBY")
  }

  internal val roomCodeLabel: @Composable () -> Unit = {
    Text("Room code")
  }

  internal val joinRoomButton: @Composable RowScope.() -> Unit = {
    Text("JOIN")
  }

  internal val friendCodeLabel: @Composable () -> Unit = {
    Text("Friend code")
  }

  /**
   * A sample code shown as placeholder text, not a value that is checked.
   */
  internal val friendCodePlaceholder: @Composable () -> Unit = {
    Text("DL-ABC234")
  }

  internal val addFriendButton: @Composable RowScope.() -> Unit = {
    Text("ADD")
  }

  internal val copyRoomCodeButton: @Composable RowScope.() -> Unit = {
    Text("COPY CODE")
  }

  internal val notReadyButton: @Composable RowScope.() -> Unit = {
    Text("NOT READY")
  }

  internal val readyButton: @Composable RowScope.() -> Unit = {
    Text("I'M READY")
  }

  internal val startRaceButton: @Composable RowScope.() -> Unit = {
    Text("START RACE")
  }

  internal val inviteButton: @Composable RowScope.() -> Unit = {
    Text("INVITE")
  }

  internal val messageLabel: @Composable () -> Unit = {
    Text("Message room")
  }

  internal val sendButton: @Composable RowScope.() -> Unit = {
    Text("SEND")
  }

  /**
   * Same text as joinRoomButton but a separate instance, so the two are not equal by identity.
   */
  internal val joinInviteButton: @Composable RowScope.() -> Unit = {
    Text("JOIN")
  }

  internal val acceptButton: @Composable RowScope.() -> Unit = {
    Text("ACCEPT")
  }

  internal val declineButton: @Composable RowScope.() -> Unit = {
    Text("DECLINE")
  }
}
