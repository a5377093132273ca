package com.elverex.releasekit

/**
 * Rejects every asset URL.
 */
object RejectAssetUrls : AssetUrlPolicy {
    /**
     * Ignores its input, so even empty or malformed strings yield false.
     */
    override fun allows(url: String): Boolean = false
}
