/*
 * Checks the pure dashboard rules: which live sections the free edition shows and in what order,
 * and that reordering needs both the setting and the full edition.
 */
package com.braretra.drivelab

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DashboardRulesTest {
    @Test
    fun theFreeEditionKeepsOnlyItsLiveSectionsInTheSavedOrder() {
        val saved = AppSettings(dashboardLayouts = mapOf(DashboardPage.LIVE to listOf("motion", "graph", "cluster")))
        // The saved order lists graph second, yet the free result drops it, keeps motion before
        // cluster, and appends the remaining sections after them.
        assertEquals(
            listOf("motion", "cluster", "lights", "inputs", "temperatures", "utility"),
            visibleLiveSections(saved, fullUnlocked = false)
        )
        // With the full edition and nothing saved, the default live order comes back unchanged.
        assertEquals(defaultDashboardOrder(DashboardPage.LIVE), visibleLiveSections(AppSettings(), fullUnlocked = true))
    }

    @Test
    fun reorderingNeedsBothTheSwitchAndTheFullEdition() {
        assertTrue(dashboardReorderAllowed(AppSettings(dashboardReorderEnabled = true), fullUnlocked = true))
        assertFalse(dashboardReorderAllowed(AppSettings(dashboardReorderEnabled = true), fullUnlocked = false))
        assertFalse(dashboardReorderAllowed(AppSettings(dashboardReorderEnabled = false), fullUnlocked = true))
    }
}
