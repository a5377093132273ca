package com.elverex.releasekit

/**
 * One GitHub release asset with its API URL, size and optional digest.
 */
data class GitHubReleaseAsset(
    val name: String,
    val apiUrl: String,
    val sizeBytes: Long,
    val digest: String?,
)
