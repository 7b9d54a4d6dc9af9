/*
 * Holds one update record: product and package identity, channel, version and release details,
 * minimum SDK, notes, and the APK's file name, path, SHA-256 and size.
 */
package com.braretra.drivelab

data class AppUpdate(
    val version: Int,
    val product: String,
    val packageName: String,
    val channel: String,
    val versionCode: Long,
    val versionName: String,
    val required: Boolean,
    val minAndroidSdk: Int,
    val publishedAt: Long,
    val notes: String,
    val apkFilename: String,
    val apkPath: String,
    val apkSha256: String,
    val apkSize: Long
)
