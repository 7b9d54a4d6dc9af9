/*
 * Draws one saved drive session as a rounded panel in a lazy list. The panel has a header with
 * start time, duration, distance, a demo tag and top speed, then two rows of three metric cards,
 * an optional intelligence record card, a sample trace chart, and share and delete buttons. The
 * session is picked from items by index, and its record is looked up by session id in the observed
 * map. The buttons pass the session, record, context and view model to action objects instead of
 * doing the work here.
 */
package com.braretra.drivelab

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.SessionItemContent(
    items: List<SessionSummary>,
    index: Int,
    intelligenceRecords: State<Map<String, DriveIntelligenceRecord>>,
    context: Context,
    viewModel: DriveLabViewModel
) {
    // The index has to lie within items, or the list lookup throws, so it must be a position in
    // this same list.
    val session = items[index]
    // Reading the State's value during composition subscribes this item, so the item redraws when
    // the record map changes. A session with no entry in the map gets null.
    val record = intelligenceRecords.value.get(session.id)
    Column(
        Modifier.fillMaxWidth().background(DrivePanel, RoundedCornerShape(18.dp)).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(9.dp)
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Column {
                Text(
                    session.startedAtMs.formatTimestamp(),
                    color = Color.White,
                    fontWeight = FontWeight.SemiBold
                )
                // Builds the subtitle in order: the duration, then " s • ", then the formatted
                // distance, then " • DEMO" only for demo sessions. A non-demo session's subtitle
                // ends right after the distance.
                Text(
                    session.durationSeconds.format1().plus(" s • ").plus(
                        session.distanceMeters.formatDistanceMeters()
                    ).plus(if (session.isDemo) " • DEMO" else ""),
                    color = DriveMuted,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Text(
                session.maxSpeedMph.format1().plus(" MPH"),
                color = DriveCyan,
                fontWeight = FontWeight.Bold
            )
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each card takes weight 1, so the three cards share the row's width equally after the
            // 8 dp gaps. The score row below is split the same way.
            MetricCard(
                label = "0–60",
                value = session.zeroTo60.formatSeconds(),
                modifier = Modifier.weight(1.0f),
                color = DriveGreen
            )
            MetricCard(
                label = "¼ mile",
                value = session.quarterMile.formatSeconds(),
                modifier = Modifier.weight(1.0f),
                color = DriveAmber
            )
            MetricCard(
                label = "Peak G",
                value = session.peakG.format2(),
                modifier = Modifier.weight(1.0f),
                color = DriveRed
            )
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Scores appear exactly as their toString output, unformatted.
            MetricCard(
                label = "Drift",
                value = session.driftScore.toString(),
                modifier = Modifier.weight(1.0f),
                color = DriveCyan
            )
            MetricCard(
                label = "Shift",
                value = session.shiftScore.toString(),
                modifier = Modifier.weight(1.0f),
                color = DriveGreen
            )
            MetricCard(
                label = "Abuse",
                value = session.abuseScore.toString(),
                modifier = Modifier.weight(1.0f),
                color = DriveRed
            )
        }
        // The record card appears only when the map had an entry for this session id.
        if (record != null) {
            DriveRecordCard(
                session = session,
                record = record
            )
        }
        // The trace chart is drawn for every session, whether or not a record exists.
        SessionTraceChart(
            samples = session.samples,
            modifier = Modifier.fillMaxWidth()
        )
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // A new ShareSessionAction is built on each click and run at once, and it receives the
            // record even when that record is null.
            Button(
                onClick = {
                    ShareSessionAction(record, context, session)()
                },
                modifier = Modifier.weight(1.0f)
            ) {
                // ShareButtonContent is built from the same record and applied to the button's row
                // scope to supply the button's content.
                ShareButtonContent(record)(this)
            }
            // A delete goes through a DeleteSessionAction built from the view model and this
            // session, run directly from the click.
            OutlinedButton(
                onClick = {
                    DeleteSessionAction(viewModel, session)()
                },
                modifier = Modifier.weight(1.0f)
            ) {
                Text("DELETE")
            }
        }
    }
}
