/*
 * Renders one friend request row of a lazy list. It takes the request at the given index and reads
 * the latest RaceLink state. It then shows a card whose accept and decline callbacks act on that
 * request through the view model.
 */
package com.braretra.drivelab

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

class RaceLinkFriendRequestItemContent(
    private val items: List<RaceLinkFriendRequest>,
    private val viewModel: DriveLabViewModel,
    private val stateDelegate: State<RaceLinkState>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val request = items[index]
        // Reading the State value here subscribes this item, so the card's busy flag follows state
        // changes.
        val state = stateDelegate.value
        // Keep the same accept/decline action instances while the view model and request are unchanged.
        val onAccept = remember(viewModel, request) { AcceptRaceLinkFriendRequestAction(viewModel, request) }
        val onDecline = remember(viewModel, request) { DeclineRaceLinkFriendRequestAction(viewModel, request) }
        RaceLinkFriendRequestCard(
            request,
            state.busy,
            onAccept,
            onDecline,
        )
    }
}
