package com.elverex.releasekit

import com.elverex.servicekit.ServiceId

/**
 * What the update controller knows of one product: its identity, where its download and installer
 * state live, which asset URLs may be fetched and how a candidate compares with the installed app.
 */
data class ReleaseProductContract(
    val appId: String,
    val packageName: String,
    val stateNamespace: String,
    val promotedApkFileName: String,
    val serviceId: ServiceId,
    val assetUrlPolicy: AssetUrlPolicy,
    /** (candidate, installed version name, installed version code) -> whether to offer the candidate. */
    val isCandidateNewer: (ReleaseCandidate, String, Long) -> Boolean,
    /** (candidate version name, release name) -> the version label shown to the user. */
    val versionLabel: (String, String) -> String,
    /** "owner/name" of the public GitHub repository [PublicReleaseSource] reads; null names none. */
    val gitHubRepository: String? = null,
    val userAgent: String = "$appId-updater",
)
