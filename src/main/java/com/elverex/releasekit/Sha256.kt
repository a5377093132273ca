package com.elverex.releasekit

import java.util.Locale

private val SHA256_HEX = Regex("[0-9a-f]{64}")

/**
 * The digest as 64 lowercase hex characters, in any case and with or without GitHub's "sha256:"
 * prefix; null when the text is not a SHA-256 digest.
 */
fun String.normalizedSha256(): String? =
    trim().lowercase(Locale.ROOT).removePrefix("sha256:").takeIf { SHA256_HEX.matches(it) }
