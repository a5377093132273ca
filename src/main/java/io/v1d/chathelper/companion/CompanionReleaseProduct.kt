/*
 * Declares the update contract for the companion app. It gives the package, the updater state
 * names, the URL policy that download links must pass, how newness is judged and how a version
 * label is cut from a release name.
 */
package io.v1d.chathelper.companion

import com.elverex.releasekit.HttpsPrefixAssetUrlPolicy
import com.elverex.releasekit.ReleaseProductContract
import com.elverex.servicekit.ServiceId

/** Companion-specific update-product policy. */
object CompanionReleaseProduct {
    /**
     * A missing versionCode counts as 0, so it never beats a non-negative installed code. A
     * release named app-v2.1.apk gets the label 2.1.
     */
    val ANDROID = ReleaseProductContract(
        appId = "chat-helper-companion",
        packageName = BuildConfig.APPLICATION_ID,
        stateNamespace = "chat-helper-companion-updater",
        promotedApkFileName = "chat-helper-companion-update.apk",
        serviceId = ServiceId("chat-helper.companion.updates"),
        assetUrlPolicy = HttpsPrefixAssetUrlPolicy("updates.example", "/"),
        isCandidateNewer = { manifest, _, installedVersionCode ->
            (manifest.versionCode ?: 0) > installedVersionCode
        },
        versionLabel = { _, releaseName -> releaseName.substringAfterLast("-v").removeSuffix(".apk") },
    )
}
