/*
 * Gates access by license: demo preview or full use unlocks every feature, otherwise only
 * free-flagged features apply, and three tabs and six live sections are marked free.
 */
package com.braretra.drivelab

val LicenseState.fullFeaturesUnlocked: Boolean get() = demoPreview || canUseFullApp

fun LicenseState.hasFeature(feature: DriveLabFeature): Boolean = fullFeaturesUnlocked || feature.availableInFree

/**
 * The when covers every MainTab value, so a new tab must be classified here before the code
 * compiles.
 */
fun MainTab.requiresFullEdition(): Boolean = when (this) {
    MainTab.LIVE, MainTab.LABS, MainTab.SETUP -> false
    MainTab.COCKPIT, MainTab.RACELINK, MainTab.ANALYZE -> true
}

fun MainTab.fullEditionName(): String = when (this) {
    MainTab.LIVE -> "Live Dashboard"
    MainTab.LABS -> "Race Labs"
    MainTab.SETUP -> "Setup"
    MainTab.COCKPIT -> "Cockpit Dashboards"
    MainTab.RACELINK -> "RaceLink Multiplayer"
    MainTab.ANALYZE -> "Driving Analysis"
}

/**
 * Ids must match exactly, including case, and any unlisted id returns false.
 */
fun freeLiveSectionVisible(sectionId: String): Boolean = sectionId in listOf("cluster", "lights", "inputs", "temperatures", "utility", "motion")
