package com.braretra.drivelab

/**
 * One release in the "What's new" history: its version, a label such as "CURRENT RELEASE", and its notes.
 */
data class ReleaseEntry(val version: String, val label: String, val notes: List<String>)
