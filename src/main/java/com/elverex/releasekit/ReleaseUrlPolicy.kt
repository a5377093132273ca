package com.elverex.releasekit

import java.net.URI

object ReleaseUrlPolicy {
    /**
     * The URL parsed, when it is an absolute https URL with a host, without user info and without a
     * ".." path segment (which would climb out of an allowed path prefix); null otherwise.
     */
    fun safeHttpsUri(url: String): URI? {
        val uri = runCatching { URI(url) }.getOrNull() ?: return null
        return uri.takeIf {
            it.scheme.equals("https", ignoreCase = true) && !it.host.isNullOrEmpty() &&
                it.rawUserInfo == null && ".." !in it.rawPath.orEmpty().split('/')
        }
    }
}
