package io.v1d.chathelper.companion

import java.net.URI

internal val DEVICE_TOKEN = Regex(
    "^chd_[a-f0-9]{24}\\.[A-Za-z0-9_-]{43}$",
)

fun normalizeHubOrigin(value: String): String? {
    val uri = runCatching { URI(value.trim()) }.getOrNull() ?: return null
    val host = uri.host
    if (!uri.scheme.equals("https", ignoreCase = true) ||
        host.isNullOrBlank() ||
        uri.rawUserInfo != null ||
        uri.rawQuery != null ||
        uri.rawFragment != null ||
        uri.rawPath.isNotEmpty() && uri.rawPath != "/" ||
        uri.port != -1 && uri.port !in 1..65535
    ) return null
    val port = if (uri.port == -1) "" else ":${uri.port}"
    return "https://${uri.host.lowercase()}$port"
}
