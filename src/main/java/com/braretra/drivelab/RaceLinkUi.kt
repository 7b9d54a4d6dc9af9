/*
 * Draws the RaceLink multiplayer screen: profile, room lobby, race setup, live race status, course
 * map, standings, chat, invites and friends. RaceLinkScreen collects raceLinkState and
 * trackCourses from the view model and marks the screen visible while it is composed. It builds
 * its callbacks once per view model, so the cards below receive plain values and fixed lambdas.
 * Which cards appear follows the state: a room brings its panel, race cards and chat, while having
 * no room brings the create and join cards. Text fields keep their drafts in rememberSaveable
 * state and clear them after sending.
 */
package com.braretra.drivelab

import com.braretra.drivelab.RaceLinkRaceEngineKt.formatRaceLinkTime
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// The fixed texts of this file live in ComposableSingletons$RaceLinkUiKt; every other composable
// lambda here captures a value, so the compiler makes no second singleton class for this file.
private val RaceLinkTexts = `ComposableSingletons$RaceLinkUiKt`

/**
 * The lazy list is rebuilt from one RaceLinkState snapshot per recomposition. Invites and friend
 * requests come after the room or lobby cards, and the friends card is always last.
 */
@Composable
fun RaceLinkScreen(viewModel: DriveLabViewModel, padding: PaddingValues) {
    // stateHolder keeps the State object itself, not just its value, so the invite and request
    // item contents can read the current state when they compose. state is the snapshot used for
    // this pass.
    val stateHolder = viewModel.raceLinkState.collectAsState()
    val state = stateHolder.value
    val courses by viewModel.trackCourses.collectAsState()
    val context = LocalContext.current
    // Marks RaceLink as visible when the screen enters composition. The returned object is the
    // effect's dispose step; it runs when the screen leaves composition or the view model instance
    // changes.
    DisposableEffect(viewModel) {
        viewModel.setRaceLinkVisible(true)
        RaceLinkScreenDisposable(viewModel)
    }
    // Each callback is built once per view model, so the cards receive the same instances on every
    // recomposition instead of new lambdas.
    val onRefresh = remember(viewModel) { RefreshRaceLinkAction(viewModel) }
    val onSaveNickname = remember(viewModel) { SetRaceLinkNicknameFunction(viewModel) }
    val onCreate = remember(viewModel) { CreateRaceLinkRoomFunction(viewModel) }
    val onJoin = remember(viewModel) { JoinRaceLinkRoomFunction(viewModel) }
    val onAddFriend = remember(viewModel) { AddRaceLinkFriendFunction(viewModel) }
    val onInvite = remember(viewModel) { InviteRaceLinkFriendFunction(viewModel) }
    val onReady = remember(viewModel) { SetRaceLinkReadyFunction(viewModel) }
    val onConfigure = remember(viewModel) { ConfigureRaceLinkRoomFunction(viewModel) }
    val onStart = remember(viewModel) { StartRaceLinkRaceAction(viewModel) }
    val onLeave = remember(viewModel) { LeaveRaceLinkRoomAction(viewModel) }
    val onSendChat = remember(viewModel) { SendRaceLinkChatFunction(viewModel) }

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(padding),
        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The header and both subheadings are fixed content taken from RaceLinkTexts, and are not
        // rebuilt on each pass.
        item(content = RaceLinkTexts.raceLinkHeader)
        item { RaceLinkStatusCard(state, onRefresh) }
        val profile = state.profile
        // The profile card appears only once a profile has loaded. Copying uses the screen's
        // Context, which is captured here.
        if (profile != null) {
            item {
                ProfileCard(
                    profile = profile,
                    busy = state.busy,
                    onCopy = { copyRaceLinkText(context, "RaceLink friend code", profile.friendCode) },
                    onSaveNickname = onSaveNickname,
                    onRefresh = onRefresh
                )
            }
        }
        val room = state.room
        // Inside a room, the room panel and race cards replace the create and join cards. The
        // course map is added only when the room has a course.
        if (room != null) {
            item {
                RaceLinkRoomPanel(room, courses, state.busy, onConfigure)
            }
            item { RaceLinkLocalStatusCard(room, state.localRace) }
            if (room.course != null) {
                item { RaceLinkCourseMap(room, state.localRace, Modifier.fillMaxWidth().height(260.dp)) }
            }
            item { LobbyControls(room, state.localRace, state.busy, onReady, onStart, onLeave) }
            item { RaceLinkLeaderboard(room) }
            item { ChatCard(room.messages, state.busy, onSendChat) }
            item { InviteFriendsCard(state.friends, state.busy, onInvite) }
        } else {
            item { CreateRoomCard(state.busy, onCreate) }
            item { JoinCard(state.busy, onJoin) }
        }
        val invites = state.invites
        // Each invite or friend request becomes its own lazy item. The content object built just
        // above draws the entry at a given index from the list it was built with.
        if (invites.isNotEmpty()) {
            item(content = RaceLinkTexts.raceInvitesSubheading)
            val inviteContent = RaceLinkInviteItemContent(invites, viewModel, stateHolder)
            items(invites.size) { index -> inviteContent(this, index) }
        }
        val requests = state.friendRequests
        if (requests.isNotEmpty()) {
            item(content = RaceLinkTexts.friendRequestsSubheading)
            val requestContent = RaceLinkFriendRequestItemContent(requests, viewModel, stateHolder)
            items(requests.size) { index -> requestContent(this, index) }
        }
        item { FriendsCard(state.friends, state.busy, onAddFriend) }
    }
}

@Composable
fun RaceLinkSubheading(title: String, subtitle: String) {
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(title, color = DriveCyan, fontWeight = FontWeight.Bold, letterSpacing = 1.2.sp)
        Text(subtitle, color = DriveMuted, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * The join button is locked while a request is in flight; the caller has already bound onJoin to
 * this invite.
 */
@Composable
fun RaceLinkInviteCard(invite: RaceLinkInvite, busy: Boolean, onJoin: () -> Unit) {
    RaceLinkCard {
        Text("${invite.senderName} invited you", color = Color.White, fontWeight = FontWeight.SemiBold)
        RaceLinkInfoRow("Room", invite.roomCode)
        RaceLinkInfoRow("Course", invite.courseName)
        RaceLinkInfoRow("Mode", raceModeLabel(invite.raceMode))
        Button(
            onClick = onJoin,
            enabled = !busy,
            modifier = Modifier.fillMaxWidth(),
            content = RaceLinkTexts.joinInviteButton
        )
    }
}

/**
 * Accept and decline share the row equally, and both are locked while busy.
 */
@Composable
fun RaceLinkFriendRequestCard(request: RaceLinkFriendRequest, busy: Boolean, onAccept: () -> Unit, onDecline: () -> Unit) {
    RaceLinkCard {
        Text(request.nickname, color = Color.White, fontWeight = FontWeight.SemiBold)
        Text(request.friendCode, color = DriveMuted, style = MaterialTheme.typography.bodySmall)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Button(
                onClick = onAccept,
                enabled = !busy,
                modifier = Modifier.weight(1f),
                content = RaceLinkTexts.acceptButton
            )
            OutlinedButton(
                onClick = onDecline,
                enabled = !busy,
                modifier = Modifier.weight(1f),
                content = RaceLinkTexts.declineButton
            )
        }
    }
}

/**
 * Shared frame for RaceLink cards: a panel background with a faint white border and 10 dp spacing
 * between children.
 */
@Composable
private fun RaceLinkCard(content: @Composable () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(DrivePanel, RoundedCornerShape(18.dp))
            .border(1.dp, Color.White.copy(alpha = 0.06f), RoundedCornerShape(18.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        content()
    }
}

@Composable
private fun RaceLinkInfoRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = DriveMuted, style = MaterialTheme.typography.bodySmall)
        Text(value, color = Color.White, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * The whole row is the click target. The RadioButton gets onClick = null, so it only shows the
 * selection and takes no taps itself.
 */
@Composable
private fun RaceLinkOptionRow(text: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .background(if (selected) DriveCyan.copy(alpha = 0.1f) else DrivePanel2, RoundedCornerShape(12.dp))
            .border(1.dp, if (selected) DriveCyan.copy(alpha = 0.45f) else Color.Transparent, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(selected = selected, onClick = null)
        Text(text, color = if (selected) Color.White else DriveMuted, modifier = Modifier.padding(start = 6.dp, end = 6.dp))
    }
}

/**
 * The options scroll sideways, and selection is by index. A selectedIndex of -1 or beyond the list
 * marks no option.
 */
@Composable
private fun RaceLinkPicker(label: String, options: List<String>, selectedIndex: Int, onSelect: (Int) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(label, color = DriveMuted, style = MaterialTheme.typography.labelMedium)
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            options.forEachIndexed { index, option ->
                RaceLinkOptionRow(option, index == selectedIndex) { onSelect(index) }
            }
        }
    }
}

/**
 * While busy, UPDATING wins over ONLINE, so a connected client shows UPDATING during a request,
 * and busy is also passed as the chip's third argument. The open button appears only while
 * disconnected and is locked while busy.
 */
@Composable
private fun RaceLinkStatusCard(state: RaceLinkState, onOpen: () -> Unit) {
    RaceLinkCard {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("RACELINK STATUS", color = DriveCyan, fontWeight = FontWeight.Bold)
            StatusChip(
                when {
                    state.busy -> "UPDATING"
                    state.connected -> "ONLINE"
                    else -> "OFFLINE"
                },
                state.connected,
                state.busy
            )
        }
        Text(state.message, color = Color.White.copy(alpha = 0.88f))
        if (!state.connected) {
            Button(
                onClick = onOpen,
                enabled = !state.busy,
                modifier = Modifier.fillMaxWidth(),
                content = RaceLinkTexts.openLobbyButton
            )
        }
    }
}

@Composable
private fun ProfileCard(
    profile: RaceLinkProfile,
    busy: Boolean,
    onCopy: () -> Unit,
    onSaveNickname: (String) -> Unit,
    onRefresh: () -> Unit
) {
    // Keyed by the profile's nickname: a new nickname from the state replaces the draft, and
    // otherwise the edit survives recreation.
    var nickname by rememberSaveable(profile.nickname) { mutableStateOf(profile.nickname) }
    RaceLinkCard {
        Text("YOUR RACELINK PROFILE", color = DriveCyan, fontWeight = FontWeight.Bold)
        // take(24) caps the field at 24 characters; pasting 30 characters keeps the first 24.
        OutlinedTextField(
            value = nickname,
            onValueChange = { nickname = it.take(24) },
            label = RaceLinkTexts.nicknameLabel,
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        // The nickname is trimmed before saving, so leading and trailing spaces never reach the
        // view model.
        Button(
            onClick = { onSaveNickname(nickname.trim()) },
            enabled = !busy,
            modifier = Modifier.fillMaxWidth(),
            content = RaceLinkTexts.saveButton
        )
        RaceLinkInfoRow("Friend code", profile.friendCode.ifBlank { "—" })
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Copy depends only on a code being present and not on busy, because it only touches
            // the clipboard.
            OutlinedButton(
                onClick = onCopy,
                enabled = profile.friendCode.isNotBlank(),
                modifier = Modifier.weight(1f),
                content = RaceLinkTexts.copyFriendCodeButton
            )
            OutlinedButton(
                onClick = onRefresh,
                enabled = !busy,
                modifier = Modifier.weight(1f),
                content = RaceLinkTexts.refreshProfileButton
            )
        }
    }
}

/**
 * The room size is picked from 2 to 8 and starts at 6. The picker index comes from indexOf over
 * the same list, and the button label follows the choice.
 */
@Composable
private fun CreateRoomCard(busy: Boolean, onCreate: (Int) -> Unit) {
    var maxPlayers by rememberSaveable { mutableIntStateOf(6) }
    val playerChoices = (2..8).toList()
    val createLabel = "CREATE ROOM FOR $maxPlayers"
    RaceLinkCard {
        Text("CREATE A ROOM", color = DriveCyan, fontWeight = FontWeight.Bold)
        Text(
            "Host a private room, then invite friends or share the room code.",
            color = DriveMuted,
            style = MaterialTheme.typography.bodySmall
        )
        RaceLinkPicker("Max drivers", playerChoices.map { it.toString() }, playerChoices.indexOf(maxPlayers)) {
            maxPlayers = playerChoices[it]
        }
        Button(
            onClick = { onCreate(maxPlayers) },
            enabled = !busy,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(createLabel)
        }
    }
}

/**
 * Input is forced to upper case as it is typed. The trimmed code is sent and the field is cleared
 * straight away, whatever the join result.
 */
@Composable
private fun JoinCard(busy: Boolean, onJoin: (String) -> Unit) {
    var code by rememberSaveable { mutableStateOf("") }
    RaceLinkCard {
        Text("JOIN A ROOM", color = DriveCyan, fontWeight = FontWeight.Bold)
        OutlinedTextField(
            value = code,
            onValueChange = { code = it.uppercase() },
            label = RaceLinkTexts.roomCodeLabel,
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Button(
            onClick = {
                onJoin(code.trim())
                code = ""
            },
            enabled = !busy,
            modifier = Modifier.fillMaxWidth(),
            content = RaceLinkTexts.joinRoomButton
        )
    }
}

/**
 * Lists each friend's nickname and code, then offers the same upper-case, trim-and-clear entry as
 * JoinCard to add a friend by code.
 */
@Composable
private fun FriendsCard(friends: List<RaceLinkFriend>, busy: Boolean, onAdd: (String) -> Unit) {
    var code by rememberSaveable { mutableStateOf("") }
    RaceLinkCard {
        RaceLinkSubheading("FRIENDS", "${friends.size} RaceLink friends")
        friends.forEach { friend -> RaceLinkInfoRow(friend.nickname, friend.friendCode) }
        OutlinedTextField(
            value = code,
            onValueChange = { code = it.uppercase() },
            label = RaceLinkTexts.friendCodeLabel,
            placeholder = RaceLinkTexts.friendCodePlaceholder,
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Button(
            onClick = {
                onAdd(code.trim())
                code = ""
            },
            enabled = !busy,
            modifier = Modifier.fillMaxWidth(),
            content = RaceLinkTexts.addFriendButton
        )
    }
}

/**
 * One invite button per friend, each sending that friend's code. With no friends, only the hint
 * text remains.
 */
@Composable
private fun InviteFriendsCard(friends: List<RaceLinkFriend>, busy: Boolean, onInvite: (String) -> Unit) {
    RaceLinkCard {
        RaceLinkSubheading("INVITE FRIENDS", if (friends.isEmpty()) "Add friends by code to invite them here" else "Send this room to a friend")
        friends.forEach { friend ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(friend.nickname, color = Color.White, modifier = Modifier.weight(1f))
                OutlinedButton(
                    onClick = { onInvite(friend.friendCode) },
                    enabled = !busy,
                    content = RaceLinkTexts.inviteButton
                )
            }
        }
    }
}

/**
 * Room summary: code, status, host, driver count and, once configured, the course and rules. The
 * setup control appears only for the host in the lobby, and it opens RoomSetupDialog.
 */
@Composable
private fun RaceLinkRoomPanel(
    room: RaceLinkRoom,
    courses: List<TrackCourse>,
    busy: Boolean,
    onConfigure: (TrackCourse, RaceLinkRaceMode, Int, Int, Int) -> Unit
) {
    val context = LocalContext.current
    // rememberSaveable keeps the dialog open across configuration changes.
    var showSetup by rememberSaveable { mutableStateOf(false) }
    val setupLabel = if (room.configured) "CHANGE RACE SETUP" else "CHOOSE RACE SETUP"
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(DrivePanel, RoundedCornerShape(22.dp))
            .border(1.dp, DriveCyan.copy(alpha = 0.28f), RoundedCornerShape(22.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(Modifier.weight(1f)) {
                Text("RACELINK ROOM", color = DriveCyan, fontWeight = FontWeight.Bold, letterSpacing = 1.5.sp)
                Text(room.code, color = Color.White, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleLarge)
            }
            // The chip is active during COUNTDOWN and RUNNING and warns when CLOSED; its text is
            // the enum name.
            StatusChip(
                room.status.name,
                room.status == RaceLinkRoomStatus.RUNNING || room.status == RaceLinkRoomStatus.COUNTDOWN,
                room.status == RaceLinkRoomStatus.CLOSED
            )
        }
        OutlinedButton(
            onClick = { copyRaceLinkText(context, "RaceLink room code", room.code) },
            content = RaceLinkTexts.copyRoomCodeButton
        )
        RaceLinkInfoRow("Host", room.hostName)
        RaceLinkInfoRow("Drivers", "${room.participants.size} / ${room.maxPlayers}")
        if (room.configured) {
            RaceLinkInfoRow("Course", "${room.courseName} · ${courseTypeLabel(room.courseType)}, ${room.courseLengthMeters.formatDistanceMeters()}")
            RaceLinkInfoRow("Mode", raceModeLabel(room.raceMode))
            if (room.raceMode == RaceLinkRaceMode.RACE) RaceLinkInfoRow("Laps", room.lapTarget.toString())
            // Integer division shows whole minutes: 900 seconds reads "15 min" and 90 seconds
            // reads "1 min".
            RaceLinkInfoRow("Time limit", "${room.durationSeconds / 60} min")
        } else {
            Text(
                if (room.isHost) "Choose a TrackLab course and save the race setup." else "Waiting for ${room.hostName} to choose the race setup.",
                color = DriveAmber,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // Only the host may change the setup, and only in the lobby. Without recorded courses, the
        // button stays disabled and a hint says why.
        if (room.isHost && room.status == RaceLinkRoomStatus.LOBBY) {
            if (courses.isEmpty()) {
                Text("Record a course in TrackLab to race it here.", color = DriveMuted, style = MaterialTheme.typography.bodySmall)
            }
            Button(
                onClick = { showSetup = true },
                enabled = !busy && courses.isNotEmpty(),
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(setupLabel)
            }
        }
    }
    // The dialog sits outside the panel Column; dismissing it only clears showSetup.
    if (showSetup) {
        RoomSetupDialog(room, courses, onDismiss = { showSetup = false }, onConfigure = onConfigure)
    }
}

/**
 * Edits a room's course, mode, lap count, time limit and player cap with pickers, and saves them
 * all at once through onConfigure.
 */
@Composable
private fun RoomSetupDialog(
    room: RaceLinkRoom,
    courses: List<TrackCourse>,
    onDismiss: () -> Unit,
    onConfigure: (TrackCourse, RaceLinkRaceMode, Int, Int, Int) -> Unit
) {
    val modes = RaceLinkRaceMode.values().toList()
    val lapChoices = (1..10).toList()
    val minuteChoices = listOf(5, 10, 15, 20, 30, 45, 60)
    val playerChoices = (2..8).toList()
    // Initial choices come from the current room, and the course is matched by name. A course,
    // mode, lap count or player count not found in its list falls back to index 0. These use plain
    // remember, so the choices hold while the dialog stays open, even if the room updates.
    var courseIndex by remember { mutableIntStateOf(courses.indexOfFirst { it.name == room.courseName }.coerceAtLeast(0)) }
    var modeIndex by remember { mutableIntStateOf(modes.indexOf(room.raceMode).coerceAtLeast(0)) }
    var lapIndex by remember { mutableIntStateOf(lapChoices.indexOf(room.lapTarget).coerceAtLeast(0)) }
    // A duration that is not among the choices gives -1, which is raised to index 1, so the picker
    // then starts on 10 minutes.
    var minuteIndex by remember { mutableIntStateOf(minuteChoices.indexOf(room.durationSeconds / 60).coerceAtLeast(1)) }
    var playerIndex by remember { mutableIntStateOf(playerChoices.indexOf(room.maxPlayers).coerceAtLeast(0)) }
    val title = "RACE SETUP · ${room.code}"
    // Save sends the chosen course, mode, lap count, time limit in seconds (15 minutes is sent as
    // 900) and player cap. getOrNull skips the call if the course list is now shorter than the
    // index, and the dialog closes either way.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text("Course", color = DriveMuted, style = MaterialTheme.typography.labelMedium)
                courses.forEachIndexed { index, course ->
                    RaceLinkOptionRow(
                        "${course.name} · ${courseTypeLabel(course.type)}, ${course.lengthMeters.formatDistanceMeters()}",
                        index == courseIndex
                    ) { courseIndex = index }
                }
                RaceLinkPicker("Mode", modes.map { raceModeLabel(it) }, modeIndex) { modeIndex = it }
                // The laps picker appears only for RACE, but the current lapIndex is still sent on
                // save for other modes.
                if (modes[modeIndex] == RaceLinkRaceMode.RACE) {
                    RaceLinkPicker("Laps", lapChoices.map { it.toString() }, lapIndex) { lapIndex = it }
                }
                RaceLinkPicker("Time limit (min)", minuteChoices.map { it.toString() }, minuteIndex) { minuteIndex = it }
                RaceLinkPicker("Max drivers", playerChoices.map { it.toString() }, playerIndex) { playerIndex = it }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    courses.getOrNull(courseIndex)?.let { course ->
                        onConfigure(course, modes[modeIndex], lapChoices[lapIndex], minuteChoices[minuteIndex] * 60, playerChoices[playerIndex])
                    }
                    onDismiss()
                },
                enabled = courses.isNotEmpty(),
                content = RaceLinkTexts.saveButton
            )
        }
    )
}

@Composable
private fun RaceLinkLocalStatusCard(room: RaceLinkRoom, race: RaceLinkLocalRace) {
    val countdown = race.countdownSeconds
    RaceLinkCard {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("YOUR RACE", color = DriveCyan, fontWeight = FontWeight.Bold)
            // The countdown number appears only while it is above zero; null or 0 hides it.
            if (countdown != null && countdown > 0) {
                Text(countdown.toString(), color = DriveAmber, fontSize = 30.sp, fontWeight = FontWeight.Bold)
            }
        }
        // When off course, the status message turns red.
        Text(race.statusMessage, color = if (race.offCourse) DriveRed else Color.White.copy(alpha = 0.88f))
        RaceLinkInfoRow("Distance to start", race.distanceToStartMeters?.formatDistanceMeters() ?: "—")
        // Lap, sector, progress and times appear once the room has left the lobby. In RACE mode,
        // the lap shown is the next lap, capped at the target: with 3 of 3 laps done it reads "3 /
        // 3", not "4 / 3". Time attack shows the uncapped lap number.
        if (room.status != RaceLinkRoomStatus.LOBBY) {
            RaceLinkInfoRow(
                "Lap",
                if (room.raceMode == RaceLinkRaceMode.RACE) "${(race.completedLaps + 1).coerceAtMost(room.lapTarget)} / ${room.lapTarget}" else "${race.completedLaps + 1}"
            )
            RaceLinkInfoRow("Sector", race.currentSector.toString())
            // progressFraction is a share from 0 to 1, and toInt truncates, so 0.456 reads 45%.
            RaceLinkInfoRow("Progress", "${(race.progressFraction * 100.0).toInt()}%")
            RaceLinkInfoRow("Race time", formatRaceLinkTime(race.elapsedSeconds))
            RaceLinkInfoRow("Best lap", formatRaceLinkTime(race.bestLapSeconds))
            if (race.finished) RaceLinkInfoRow("Finish", formatRaceLinkTime(race.finishSeconds))
        }
    }
}

@Composable
private fun RaceLinkCourseMap(room: RaceLinkRoom, race: RaceLinkLocalRace, modifier: Modifier = Modifier) {
    // Without a course, nothing is drawn.
    val course = room.course ?: return
    val points = course.points
    // The bounding box of the course points; an empty list falls back to a 0 to 1 box.
    val minX = points.minOfOrNull { it.x } ?: 0.0
    val maxX = points.maxOfOrNull { it.x } ?: 1.0
    val minY = points.minOfOrNull { it.y } ?: 0.0
    val maxY = points.maxOfOrNull { it.y } ?: 1.0
    // Spans are at least 1.0, so the scale below never divides by zero, even for a single point or
    // a line along one axis.
    val width = (maxX - minX).coerceAtLeast(1.0)
    val height = (maxY - minY).coerceAtLeast(1.0)
    // Other drivers are placed by their lap progress, since the server shares no positions.
    val markers = remember(course.id, room.participants) {
        // Each other driver is placed at course length times progress, with progress clamped to
        // 0..1. pointAtDistance may return null, and such drivers are dropped. The result is
        // remembered per course id and participant list, and recomputed when either changes.
        room.participants.filter { !it.isYou }.mapNotNull { participant ->
            TrackLabMath.pointAtDistance(course, course.lengthMeters * participant.progressFraction.coerceIn(0.0, 1.0))
        }
    }
    // Two sector markers, at one third and two thirds of the course length, computed once for each
    // course.
    val sectorMarkers = remember(course.id) {
        listOf(course.lengthMeters / 3.0, course.lengthMeters * 2.0 / 3.0).mapNotNull { TrackLabMath.pointAtDistance(course, it) }
    }
    RaceLinkCard {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text("COURSE MAP", color = DriveCyan, fontWeight = FontWeight.Bold)
            Text(courseTypeLabel(course.type), color = DriveMuted, fontWeight = FontWeight.SemiBold)
        }
        Canvas(
            modifier = modifier
                .background(DriveBackground, RoundedCornerShape(16.dp))
                .padding(8.dp)
        ) {
            // One scale for both axes keeps the course's shape: the smaller fit wins, and the
            // space left over is split evenly to centre the drawing. Example: with 264 px usable
            // each way, a course 200 wide and 100 tall gives scale min(1.32, 2.64) = 1.32, so it
            // is drawn 264 by 132 px and centred vertically.
            val padding = 18.dp.toPx()
            val usableWidth = (size.width - padding * 2f).coerceAtLeast(1f)
            val usableHeight = (size.height - padding * 2f).coerceAtLeast(1f)
            val scale = minOf(usableWidth / width.toFloat(), usableHeight / height.toFloat())
            val drawHeight = height.toFloat() * scale
            val offsetX = (size.width - width.toFloat() * scale) / 2f
            val offsetY = (size.height - drawHeight) / 2f
            // Course coordinates grow upwards, canvas coordinates grow downwards.
            fun map(point: TrackMapPoint): Offset = Offset(
                (point.x - minX).toFloat() * scale + offsetX,
                offsetY + drawHeight - (point.y - minY).toFloat() * scale
            )

            // The path joins the points in order and is never closed explicitly; a loop looks
            // closed only if its last point lies back at the start.
            val path = Path()
            points.forEachIndexed { index, point ->
                val offset = map(point.mapPoint)
                if (index == 0) path.moveTo(offset.x, offset.y) else path.lineTo(offset.x, offset.y)
            }
            // A wide faint stroke goes down first as a halo, and the thin cyan line is drawn on
            // top of it.
            drawPath(path, Color.White.copy(alpha = 0.12f), style = Stroke(width = 10.dp.toPx()))
            drawPath(path, DriveCyan, style = Stroke(width = 3.dp.toPx()))
            sectorMarkers.forEach { drawCircle(DriveAmber, radius = 4.dp.toPx(), center = map(it)) }
            // The first point is marked green. A red end marker is added only for POINT_TO_POINT
            // courses.
            points.firstOrNull()?.let { drawCircle(DriveGreen, radius = 7.dp.toPx(), center = map(it.mapPoint)) }
            if (course.type == TrackCourseType.POINT_TO_POINT) {
                points.lastOrNull()?.let { drawCircle(DriveRed, radius = 7.dp.toPx(), center = map(it.mapPoint)) }
            }
            // Other drivers are drawn in grey before your own position, a white ring under a cyan
            // dot, so your marker stays on top.
            markers.forEach { drawCircle(DriveMuted, radius = 6.dp.toPx(), center = map(it)) }
            race.currentPosition?.let {
                drawCircle(Color.White, radius = 8.dp.toPx(), center = map(it))
                drawCircle(DriveCyan, radius = 5.dp.toPx(), center = map(it))
            }
        }
    }
}

/**
 * Lobby actions (ready, start) appear only while the room is in LOBBY. Leave is shown in every
 * status and is locked only while busy.
 */
@Composable
private fun LobbyControls(
    room: RaceLinkRoom,
    race: RaceLinkLocalRace,
    busy: Boolean,
    onReady: (Boolean) -> Unit,
    onStart: () -> Unit,
    onLeave: () -> Unit
) {
    // If your own participant is missing, you count as not ready.
    val ready = room.you?.ready == true
    RaceLinkCard {
        if (room.status == RaceLinkRoomStatus.LOBBY) {
            if (ready) {
                OutlinedButton(
                    onClick = { onReady(false) },
                    enabled = !busy,
                    modifier = Modifier.fillMaxWidth(),
                    content = RaceLinkTexts.notReadyButton
                )
            } else {
                // Going ready needs a configured room, while stepping back to not ready is allowed
                // whenever the screen is not busy.
                Button(
                    onClick = { onReady(true) },
                    enabled = !busy && room.configured,
                    modifier = Modifier.fillMaxWidth(),
                    content = RaceLinkTexts.readyButton
                )
            }
            if (room.isHost) {
                // The host can start only when the room is configured and every listed participant
                // is ready.
                Button(
                    onClick = onStart,
                    enabled = !busy && room.configured && room.participants.all { it.ready },
                    modifier = Modifier.fillMaxWidth(),
                    content = RaceLinkTexts.startRaceButton
                )
            }
            // The text is green within the 70 m stated in the message and amber beyond it, and
            // hidden when no distance is known.
            race.distanceToStartMeters?.let {
                Text(
                    "Drivers mark ready within 70 m of the course start. You are ${it.formatDistanceMeters()} away.",
                    color = if (it <= 70.0) DriveGreen else DriveAmber,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        OutlinedButton(
            onClick = onLeave,
            enabled = !busy,
            modifier = Modifier.fillMaxWidth(),
            content = RaceLinkTexts.leaveRoomButton
        )
    }
}

/**
 * Rows are sorted by position. In the lobby, the second line shows ready state; later, it shows
 * lap (lapNumber + 1), sector, truncated progress percent and best lap. The right column shows the
 * finish time in green once it is set, and otherwise the participant's status in capitals. Offline
 * names are muted, and off-course lines turn red.
 */
@Composable
private fun RaceLinkLeaderboard(room: RaceLinkRoom) {
    RaceLinkCard {
        Text(if (room.status == RaceLinkRoomStatus.LOBBY) "DRIVERS" else "STANDINGS", color = DriveCyan, fontWeight = FontWeight.Bold)
        room.participants.sortedBy { it.position }.forEach { participant ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(if (participant.isYou) DriveCyan.copy(alpha = 0.1f) else DrivePanel2, RoundedCornerShape(12.dp))
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("P${participant.position}", color = DriveCyan, fontWeight = FontWeight.Bold)
                Column(Modifier.weight(1f)) {
                    Text(
                        participant.nickname + if (participant.isHost) " · HOST" else "",
                        color = if (participant.online) Color.White else DriveMuted,
                        fontWeight = FontWeight.SemiBold
                    )
                    Text(
                        if (room.status == RaceLinkRoomStatus.LOBBY) {
                            if (participant.ready) "Ready" else "Not ready"
                        } else {
                            "Lap ${participant.lapNumber + 1} · S${participant.currentSector} · ${(participant.progressFraction * 100.0).toInt()}% · best ${formatRaceLinkTime(participant.bestLapSeconds)}"
                        },
                        color = if (participant.offCourse) DriveRed else DriveMuted,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                Text(
                    participant.finishSeconds?.let { formatRaceLinkTime(it) } ?: participant.status.uppercase(),
                    color = if (participant.finishSeconds != null) DriveGreen else DriveMuted,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    }
}

/**
 * Only the last 30 messages are drawn. System messages show without a nickname, and your own are
 * cyan. Send passes the text untrimmed and clears the field afterwards.
 */
@Composable
private fun ChatCard(messages: List<RaceLinkMessage>, busy: Boolean, onSend: (String) -> Unit) {
    var text by rememberSaveable { mutableStateOf("") }
    RaceLinkCard {
        Text("ROOM CHAT", color = DriveCyan, fontWeight = FontWeight.Bold)
        messages.takeLast(30).forEach { message ->
            Text(
                if (message.system) message.message else "${message.nickname}: ${message.message}",
                color = when {
                    message.system -> DriveMuted
                    message.isYou -> DriveCyan
                    else -> Color.White
                },
                style = MaterialTheme.typography.bodySmall
            )
        }
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            label = RaceLinkTexts.messageLabel,
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Button(
            onClick = {
                onSend(text)
                text = ""
            },
            enabled = !busy,
            modifier = Modifier.fillMaxWidth(),
            content = RaceLinkTexts.sendButton
        )
    }
}

/**
 * Any mode other than TIME_ATTACK is labelled Race.
 */
private fun raceModeLabel(mode: RaceLinkRaceMode): String =
    if (mode == RaceLinkRaceMode.TIME_ATTACK) "Time attack" else "Race"

/**
 * Puts the text on the system clipboard as a plain-text clip, with label as the clip's
 * description.
 */
private fun copyRaceLinkText(context: Context, label: String, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
}
