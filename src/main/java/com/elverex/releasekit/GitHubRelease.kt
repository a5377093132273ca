/*
 * Pairs a release tag name with its list of assets.
 */
package com.elverex.releasekit

data class GitHubRelease(val tagName: String, val assets: List<GitHubReleaseAsset>)
