/*
 * Allows a URL only when its safeHttpsUri form equals the expected URL's non-null form.
 */
package com.elverex.releasekit

class ExactAssetUrlPolicy(expectedUrl: String) : AssetUrlPolicy {
    private val expected = ReleaseUrlPolicy.safeHttpsUri(expectedUrl)
    override fun allows(url: String): Boolean =
        expected != null && ReleaseUrlPolicy.safeHttpsUri(url) == expected
}
