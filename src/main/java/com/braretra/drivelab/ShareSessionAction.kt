/*
 * Share callback whose branch matches ShareButtonContent's label: a record with a story shares the
 * story card, otherwise the plain session card.
 */
package com.braretra.drivelab

import android.content.Context

internal class ShareSessionAction(
    private val intelligence: DriveIntelligenceRecord?,
    private val context: Context,
    private val session: SessionSummary
) : () -> Unit {
    override fun invoke() {
        if (intelligence?.story != null) {
            DriveIntelligenceExport.shareStoryCard(context, session, intelligence)
        } else {
            ExportUtils.shareSessionCard(context, session)
        }
    }
}
