/*
 * Single-method predicate deciding whether a URL is allowed, so a lambda can implement it.
 */
package com.elverex.releasekit

fun interface AssetUrlPolicy { fun allows(url: String): Boolean }
