package com.elverex.releasekit

/**
 * Finds the newest release of a product. Called off the main thread, so it may block.
 */
fun interface ReleaseSource {
    fun fetchNewest(product: ReleaseProductContract): ReleaseFetchResult
}
