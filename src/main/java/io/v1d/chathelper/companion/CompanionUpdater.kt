/*
 * Connects the app to an update controller, which publishes the update state: row turns a state
 * into a row model labelled with the current version, and run forwards a tapped row action to a
 * check or a download-and-install.
 */
package io.v1d.chathelper.companion

import android.content.Context

import com.elverex.releasekit.UpdateController
import com.elverex.releasekit.UpdateRowAction
import com.elverex.releasekit.UpdateRowModel
import com.elverex.releasekit.UpdateState
import com.elverex.releasekit.updateRowModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

/**
 * The in-app update path: checks and installs through the releasekit controller,
 * fed by [CompanionReleaseSource].
 */
class CompanionUpdater(context: Context, scope: CoroutineScope) {
    /**
     * The version name is passed without a trailing "-debug", so debug builds report the plain
     * name; the version code is widened to Long.
     */
    private val controller =
        UpdateController(
            context,
            scope,
            CompanionReleaseProduct.ANDROID,
            BuildConfig.VERSION_NAME.removeSuffix("-debug"),
            BuildConfig.VERSION_CODE.toLong(),
            source = CompanionReleaseSource,
        )

    val state: StateFlow<UpdateState> = controller.state

    val currentVersion: String = controller.currentVersionName

    fun row(state: UpdateState): UpdateRowModel = state.updateRowModel(currentVersion)

    fun run(action: UpdateRowAction) {
        when (action) {
            UpdateRowAction.CHECK -> controller.checkNow()
            UpdateRowAction.INSTALL -> controller.downloadAndInstall()
            UpdateRowAction.NONE -> Unit
        }
    }
}
