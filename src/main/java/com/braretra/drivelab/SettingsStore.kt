/*
 * Stores AppSettings as individual keys in private SharedPreferences. load reads every key with a
 * fallback default, and save writes the same keys back in one editor batch. Enum settings are
 * stored by constant name and parsed back with valueOf. Dashboard layouts are kept as a single
 * string through encodeDashboardLayouts and decodeDashboardLayouts. The constructor runs a
 * one-time sounds migration before any load can happen, and the three reporting flags load as true
 * and are saved as true whatever the passed settings hold.
 */
package com.braretra.drivelab

import android.content.Context

class SettingsStore(context: Context) {
    /**
     * The key strings used in load and save must match exactly, because a key renamed on only one
     * side reads back as its default.
     */
    private val preferences = context.getSharedPreferences("drivelab_settings", Context.MODE_PRIVATE)

    init {
        // The marker key makes this a one-shot step. While the marker is absent or false,
        // soundsEnabled is forced off and the marker is set. Later constructions then skip the
        // block, so a user who turns sounds back on keeps that choice.
        if (!preferences.getBoolean("soundsDefaultOffV160", false)) {
            // Both values go through one editor, so they are applied together. apply writes to
            // disk in the background, but the in-memory preferences change at once, so a load
            // right after construction already sees sounds off.
            preferences.edit().putBoolean("soundsEnabled", false).putBoolean("soundsDefaultOffV160", true).apply()
        }
    }

    /**
     * A missing key yields the default given here, for example ports 4444 and 4445 and redline
     * 7000. For enums, a stored name that matches no constant makes valueOf throw. runCatching
     * turns that into the fallback, so an unknown units name loads as MPH. The reporting flags are
     * fixed to true rather than read back. decodeDashboardLayouts receives null when no layouts
     * were ever saved.
     */
    fun load(): AppSettings = AppSettings(
        onboardingComplete = preferences.getBoolean("onboardingComplete", false),
        demoMode = preferences.getBoolean("demoMode", false),
        units = runCatching { UnitSystem.valueOf(preferences.getString("units", UnitSystem.MPH.name)!!) }.getOrDefault(UnitSystem.MPH),
        temperatureUnit = runCatching { TemperatureUnit.valueOf(preferences.getString("temperatureUnit", TemperatureUnit.CELSIUS.name)!!) }.getOrDefault(TemperatureUnit.CELSIUS),
        boostUnit = runCatching { BoostUnit.valueOf(preferences.getString("boostUnit", BoostUnit.BAR.name)!!) }.getOrDefault(BoostUnit.BAR),
        dashboardStyle = runCatching { DashboardStyle.valueOf(preferences.getString("dashboardStyle", DashboardStyle.TRACK.name)!!) }.getOrDefault(DashboardStyle.TRACK),
        outGaugePort = preferences.getInt("outGaugePort", 4444),
        motionPort = preferences.getInt("motionPort", 4445),
        redlineRpm = preferences.getInt("redlineRpm", 7000),
        keepScreenAwake = preferences.getBoolean("keepScreenAwake", true),
        showFuel = preferences.getBoolean("showFuel", true),
        showTemperatures = preferences.getBoolean("showTemperatures", true),
        showTurbo = preferences.getBoolean("showTurbo", true),
        soundsEnabled = preferences.getBoolean("soundsEnabled", false),
        automaticDriveTrackingEnabled = preferences.getBoolean("automaticDriveTrackingEnabled", true),
        dashboardReorderEnabled = preferences.getBoolean("dashboardReorderEnabled", false),
        startupTab = runCatching { MainTab.valueOf(preferences.getString("startupTab", MainTab.LIVE.name)!!) }.getOrDefault(MainTab.LIVE),
        stuntDetectionEnabled = preferences.getBoolean("stuntDetectionEnabled", true),
        stuntPopupsEnabled = preferences.getBoolean("stuntPopupsEnabled", true),
        stuntSpeechEnabled = preferences.getBoolean("stuntSpeechEnabled", false),
        stuntSensitivity = runCatching { DriveIntelligenceSensitivity.valueOf(preferences.getString("stuntSensitivity", DriveIntelligenceSensitivity.BALANCED.name)!!) }.getOrDefault(DriveIntelligenceSensitivity.BALANCED),
        driverDnaEnabled = preferences.getBoolean("driverDnaEnabled", false),
        driverDnaShowAfterDrive = preferences.getBoolean("driverDnaShowAfterDrive", true),
        driveStoriesEnabled = preferences.getBoolean("driveStoriesEnabled", true),
        driveStoriesIncludeNegative = preferences.getBoolean("driveStoriesIncludeNegative", true),
        driveStoriesIncludeDna = preferences.getBoolean("driveStoriesIncludeDna", false),
        driveStoryDetail = runCatching { DriveStoryDetail.valueOf(preferences.getString("driveStoryDetail", DriveStoryDetail.NORMAL.name)!!) }.getOrDefault(DriveStoryDetail.NORMAL),
        lifecycleReportingEnabled = true,
        featureUsageReportingEnabled = true,
        sessionSummarySharingEnabled = true,
        dashboardLayouts = decodeDashboardLayouts(preferences.getString("dashboardLayouts", null)),
    )

    /**
     * Every field goes into one editor and one apply, so readers never see half of a save. Enums
     * are written by name, so renaming a constant makes older stored values fall back to their
     * defaults on load.
     */
    fun save(settings: AppSettings) {
        preferences.edit()
            .putBoolean("onboardingComplete", settings.onboardingComplete)
            .putBoolean("demoMode", settings.demoMode)
            .putString("units", settings.units.name)
            .putString("temperatureUnit", settings.temperatureUnit.name)
            .putString("boostUnit", settings.boostUnit.name)
            .putString("dashboardStyle", settings.dashboardStyle.name)
            .putInt("outGaugePort", settings.outGaugePort)
            .putInt("motionPort", settings.motionPort)
            .putInt("redlineRpm", settings.redlineRpm)
            .putBoolean("keepScreenAwake", settings.keepScreenAwake)
            .putBoolean("showFuel", settings.showFuel)
            .putBoolean("showTemperatures", settings.showTemperatures)
            .putBoolean("showTurbo", settings.showTurbo)
            .putBoolean("soundsEnabled", settings.soundsEnabled)
            .putBoolean("automaticDriveTrackingEnabled", settings.automaticDriveTrackingEnabled)
            .putBoolean("dashboardReorderEnabled", settings.dashboardReorderEnabled)
            .putString("startupTab", settings.startupTab.name)
            .putBoolean("stuntDetectionEnabled", settings.stuntDetectionEnabled)
            .putBoolean("stuntPopupsEnabled", settings.stuntPopupsEnabled)
            .putBoolean("stuntSpeechEnabled", settings.stuntSpeechEnabled)
            .putString("stuntSensitivity", settings.stuntSensitivity.name)
            .putBoolean("driverDnaEnabled", settings.driverDnaEnabled)
            .putBoolean("driverDnaShowAfterDrive", settings.driverDnaShowAfterDrive)
            .putBoolean("driveStoriesEnabled", settings.driveStoriesEnabled)
            .putBoolean("driveStoriesIncludeNegative", settings.driveStoriesIncludeNegative)
            .putBoolean("driveStoriesIncludeDna", settings.driveStoriesIncludeDna)
            .putString("driveStoryDetail", settings.driveStoryDetail.name)
            .putBoolean("lifecycleReportingEnabled", true)
            .putBoolean("featureUsageReportingEnabled", true)
            .putBoolean("sessionSummarySharingEnabled", true)
            .putString("dashboardLayouts", encodeDashboardLayouts(settings.dashboardLayouts))
            .apply()
    }
}
