/*
 * Forwards each newest-release fetch unchanged to PublicReleaseClient through the ReleaseSource
 * interface.
 */
package com.elverex.releasekit

/**
 * [ReleaseSource] backed by [PublicReleaseClient].
 */
object PublicReleaseSource : ReleaseSource {
    override fun fetchNewest(product: ReleaseProductContract): ReleaseFetchResult =
        PublicReleaseClient.fetchNewest(product)
}
