package com.elverex.releasekit

/**
 * One release a source offers: where its APK is, and the size and lowercase SHA-256 the download
 * must match. Sources without version codes, expiry or changelog leave them at their defaults.
 */
data class ReleaseCandidate(
    val versionName: String,
    val releaseName: String,
    val downloadUrl: String,
    val sizeBytes: Long,
    val sha256: String,
    val versionCode: Int? = null,
    val expiresAtEpochMs: Long? = null,
    val changelog: String = "",
)
