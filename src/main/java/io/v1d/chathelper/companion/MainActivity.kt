package io.v1d.chathelper.companion

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModelProvider

import com.elverex.designkit.ui.CircleSurfaceClass
import com.elverex.designkit.ui.LocalCircleSurfaceLayout
import com.elverex.ringkit.ui.RenderRingScreen

/**
 * The launcher activity: builds the companion's screen graph over [CompanionViewModel] and shows it
 * as a ring screen, round on a round screen and phone-shaped otherwise. The graph's onConfigure
 * opens [ConfigurationForm] in place of the ring screen.
 */
class MainActivity : ComponentActivity() {
    // A factory of this activity's own application: the shared default one keeps the first.
    private val viewModel: CompanionViewModel by viewModels { ViewModelProvider.AndroidViewModelFactory(application) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var configuring by mutableStateOf(false)
        val graph = CompanionScreenGraph(viewModel, onConfigure = { configuring = true })
        val nav = graph.createNavigator()
        // System back closes the form, else pops one screen; at the root it leaves.
        onBackPressedDispatcher.addCallback(this) {
            when {
                configuring -> configuring = false
                !nav.pop() -> finish()
            }
        }
        val config = resources.configuration
        val surfaceClass = when {
            config.isScreenRound -> CircleSurfaceClass.ROUND
            config.screenWidthDp >= 600 -> CircleSurfaceClass.PHONE_WIDE
            else -> CircleSurfaceClass.PHONE_COMPACT
        }
        setContent {
            val layout = LocalCircleSurfaceLayout.current
                .copy(surfaceClass = surfaceClass, contentMaxWidthDp = config.screenWidthDp.toFloat())
            CompositionLocalProvider(LocalCircleSurfaceLayout provides layout) {
                if (configuring) ConfigurationForm(viewModel, onClose = { configuring = false })
                else RenderRingScreen(nav, onExit = ::finish)
            }
        }
    }
}
