package com.braretra.drivelab

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each value captures no state, so one lambda instance serves every composition and its text is
 * fixed; anything that must change with state cannot live here.
 */
internal object `ComposableSingletons$RaceLinkUiKt` {
  /**
   * The LazyItemScope receiver means this can only be used as item content inside a lazy list.
   */
  internal val `lambda$-295693504`: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(
      "RaceLink",
      "Create a private room, invite friends, chat, race live, and compare results entirely inside DriveLab."
    )
  }

  internal val `lambda$1021547914`: @Composable LazyItemScope.() -> Unit = {
    RaceLinkSubheading("RACE INVITES", "Join a friend without leaving DriveLab")
  }

  internal val `lambda$1359056371`: @Composable LazyItemScope.() -> Unit = {
    RaceLinkSubheading("FRIEND REQUESTS", "Accept drivers you recognize")
  }

  /**
   * RowScope receivers fit row content slots such as a Material3 Button's content.
   */
  internal val `lambda$-923416303`: @Composable RowScope.() -> Unit = {
    Text("LEAVE RACELINK ROOM")
  }

  internal val `lambda$-526253714`: @Composable RowScope.() -> Unit = {
    Text("COPY FRIEND CODE")
  }

  internal val `lambda$573821753`: @Composable RowScope.() -> Unit = {
    Text("REFRESH PROFILE")
  }

  /**
   * Values without a receiver fit plain slots such as a text field's label or placeholder.
   */
  internal val `lambda$-1219544314`: @Composable () -> Unit = {
    Text("RaceLink nickname")
  }

  internal val `lambda$-2105178404`: @Composable RowScope.() -> Unit = {
    Text("SAVE")
  }

  internal val `lambda$1899382999`: @Composable RowScope.() -> Unit = {
    Text("OPEN RACELINK LOBBY")
  }

  internal val `lambda$-1363121028`: @Composable () -> Unit = {
    Text("Room code")
  }

  internal val `lambda$-322381978`: @Composable RowScope.() -> Unit = {
    Text("JOIN")
  }

  internal val `lambda$-392898337`: @Composable () -> Unit = {
    Text("Friend code")
  }

  internal val `lambda$533856416`: @Composable () -> Unit = {
    Text("DL-ABC234")
  }

  internal val `lambda$2065742281`: @Composable RowScope.() -> Unit = {
    Text("ADD")
  }

  internal val `lambda$239824256`: @Composable RowScope.() -> Unit = {
    Text("COPY CODE")
  }

  internal val `lambda$571870526`: @Composable RowScope.() -> Unit = {
    Text("NOT READY")
  }

  internal val `lambda$-358172009`: @Composable RowScope.() -> Unit = {
    Text("I'M READY")
  }

  internal val `lambda$-1937267543`: @Composable RowScope.() -> Unit = {
    Text("START RACE")
  }

  internal val `lambda$-517686988`: @Composable RowScope.() -> Unit = {
    Text("INVITE")
  }

  internal val `lambda$-747345518`: @Composable () -> Unit = {
    Text("Message room")
  }

  internal val `lambda$-1955839768`: @Composable RowScope.() -> Unit = {
    Text("SEND")
  }

  /**
   * Same text as the earlier JOIN but a separate instance, so the two are not equal by identity.
   */
  internal val `lambda$-1286590698`: @Composable RowScope.() -> Unit = {
    Text("JOIN")
  }

  internal val `lambda$-12316748`: @Composable RowScope.() -> Unit = {
    Text("ACCEPT")
  }

  internal val `lambda$-865279306`: @Composable RowScope.() -> Unit = {
    Text("DECLINE")
  }
}
