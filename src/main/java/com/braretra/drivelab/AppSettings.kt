/*
 * Holds every user-adjustable preference as one immutable value, with each constructor default
 * giving the setting used when no value is supplied.
 */
package com.braretra.drivelab

/**
 * Being a data class, a single setting is changed with copy(name = value), which returns a new
 * instance and leaves the old one untouched, and two instances are equal only when every field
 * matches, including dashboardLayouts compared by map content. The two port defaults differ (4444
 * and 4445), and dashboardLayouts starts empty, so no DashboardPage has an entry until one is
 * added.
 */
data class AppSettings(
    val onboardingComplete:       Boolean = false,
    val demoMode:                 Boolean = false,
    val units:                    UnitSystem = UnitSystem.MPH,
    val temperatureUnit:          TemperatureUnit = TemperatureUnit.CELSIUS,
    val boostUnit:                BoostUnit = BoostUnit.BAR,
    val dashboardStyle:           DashboardStyle = DashboardStyle.TRACK,
    val outGaugePort:             Int = 4444,
    val motionPort:               Int = 4445,
    val redlineRpm:               Int = 7000,
    val keepScreenAwake:          Boolean = true,
    val showFuel:                 Boolean = true,
    val showTemperatures:         Boolean = true,
    val showTurbo:                Boolean = true,
    val soundsEnabled:            Boolean = false,
    val automaticDriveTrackingEnabled: Boolean = true,
    val dashboardReorderEnabled: Boolean = false,
    val startupTab:               MainTab = MainTab.LIVE,
    val stuntDetectionEnabled:    Boolean = true,
    val stuntPopupsEnabled:       Boolean = true,
    val stuntSpeechEnabled:       Boolean = false,
    val stuntSensitivity:         DriveIntelligenceSensitivity = DriveIntelligenceSensitivity.BALANCED,
    val driverDnaEnabled:         Boolean = false,
    val driverDnaShowAfterDrive:  Boolean = true,
    val driveStoriesEnabled:      Boolean = true,
    val driveStoriesIncludeNegative: Boolean = true,
    val driveStoriesIncludeDna: Boolean = false,
    val driveStoryDetail: DriveStoryDetail = DriveStoryDetail.NORMAL,
    val lifecycleReportingEnabled: Boolean = true,
    val featureUsageReportingEnabled: Boolean = true,
    val sessionSummarySharingEnabled: Boolean = true,
    val dashboardLayouts:         Map<DashboardPage, List<String>> = emptyMap()
)
