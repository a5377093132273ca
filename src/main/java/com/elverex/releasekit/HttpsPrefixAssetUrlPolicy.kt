package com.elverex.releasekit

import java.net.URI
import java.util.Locale

/**
 * Allows HTTPS asset URLs only on one expected host, under one expected path prefix,
 * with no fragment. The expected host and prefix come from arguments; a prefix that does
 * not start and end with "/" makes the policy reject every URL.
 */
class HttpsPrefixAssetUrlPolicy(host: String, pathPrefix: String) : AssetUrlPolicy {
  private val expectedHost: String = host.lowercase(Locale.ROOT)
  private val expectedPrefix: String? =
    pathPrefix.takeIf { it.startsWith("/") && it.endsWith("/") }

  override fun allows(url: String): Boolean {
    val uri = ReleaseUrlPolicy.safeHttpsUri(url) ?: return false
    val prefix = expectedPrefix ?: return false
    // Hosts are compared lowercase because hostnames ignore case; the raw path is used, so
    // percent-encoded characters must match the prefix exactly as written.
    return uri.host.lowercase(Locale.ROOT) == expectedHost &&
      uri.rawPath.startsWith(prefix) &&
      uri.rawFragment == null
  }
}
