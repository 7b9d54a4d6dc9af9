/*
 * Reports the license edition as full or free to telemetry and flushes it on each license
 * emission.
 */
package com.braretra.drivelab

import kotlinx.coroutines.flow.FlowCollector

internal class LicenseStateCollector(
    private val model: DriveLabViewModel,
) : FlowCollector<LicenseState> {
    override suspend fun emit(value: LicenseState) {
        model.lifecycleTelemetry.updateEdition(if (value.canUseFullApp) "full" else "free")
        model.lifecycleTelemetry.flush()
    }
}
