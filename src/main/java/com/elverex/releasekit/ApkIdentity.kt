/*
 * Holds an APK's package name, version name and code, and signer SHA-256 strings.
 */
package com.elverex.releasekit

data class ApkIdentity(
    val packageName: String,
    val versionName: String,
    val versionCode: Long,
    val signerSha256: Set<String>,
)
