/*
 * Renders one invite row of a lazy list. The invite at the index is shown on a card whose join
 * callback uses the invite's room code.
 */
package com.braretra.drivelab

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

class RaceLinkInviteItemContent(
    private val items: List<RaceLinkInvite>,
    private val viewModel: DriveLabViewModel,
    private val stateDelegate: State<RaceLinkState>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val invite = items[index]
        // Reading the value here makes this item recompose when the busy flag changes.
        val state = stateDelegate.value
        // Keep the same join action instance while the view model and invite are unchanged.
        val onJoin = remember(viewModel, invite) { JoinRaceLinkInviteAction(viewModel, invite) }
        RaceLinkInviteCard(
            invite,
            state.busy,
            onJoin,
        )
    }
}
