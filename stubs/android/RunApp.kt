// STAND-IN start command (not a test, not a device): MainActivity under Robolectric, round watch by default
// (-Drun.qualifiers=w411dp-h891dp-xxhdpi: phone), keystore stand-in installed; replays -Drun.steps (';'-separated) and
// writes target/run/NN-step.png + .txt (semantics) after each. Steps: LABEL taps that text or icon description,
// finger held -Drun.holdMs (250) past the 200 ms safe-tap window; tag=TEXT types into that testTag; ?TEXT waits
// (20 s) for a node containing TEXT and scrolls to it; @X,Y taps that point (screen fractions); <back presses back.
package io.v1d.chathelper.stubs

import android.graphics.Bitmap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.printToString
import io.v1d.chathelper.companion.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp {
    private val compose = createAndroidComposeRule<MainActivity>()

    // Inside the sandbox, before the activity starts.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                AndroidKeyStoreStandIn.install()
                RuntimeEnvironment.setQualifiers(System.getProperty("run.qualifiers", "w227dp-h227dp-round-xhdpi"))
                base.evaluate()
            }
        }
    }).around(compose)

    @Test
    fun run() {
        val holdMs = System.getProperty("run.holdMs", "250").toLong()
        val steps = System.getProperty("run.steps", "").split(';').map(String::trim).filter(String::isNotEmpty)
        settle()
        shot(0, "start")
        steps.forEachIndexed { index, step ->
            when {
                step.startsWith("?") -> {
                    val text = hasText(step.drop(1), substring = true)
                    compose.waitUntil(20_000) { compose.onAllNodes(text).fetchSemanticsNodes().isNotEmpty() }
                    runCatching { compose.onAllNodes(text).onFirst().performScrollTo() }
                }
                step.startsWith("@") -> {
                    val (x, y) = step.drop(1).split(',').map(String::toFloat)
                    compose.onRoot().performTouchInput { down(Offset(width * x, height * y)); advanceEventTime(holdMs); up() }
                }
                step == "<back" -> compose.activity.onBackPressedDispatcher.onBackPressed()
                "=" in step -> compose.onNodeWithTag(step.substringBefore('=')).performTextReplacement(step.substringAfter('='))
                else -> compose.onAllNodes(hasText(step) or hasContentDescription(step)).onFirst()
                    .apply { runCatching { performScrollTo() } }
                    .performTouchInput { down(center); advanceEventTime(holdMs); up() }
            }
            settle()
            shot(index + 1, step.substringBefore('='))
        }
    }

    // Idle, then short real waits so work on Dispatchers.IO can post its result back to the main looper.
    private fun settle() = repeat(3) {
        compose.waitForIdle()
        Thread.sleep(200)
    }.also { compose.waitForIdle() }

    private fun shot(index: Int, step: String) {
        val name = "%02d-%s".format(index, step.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-').take(40))
        val dir = File("target/run").apply { mkdirs() }
        File(dir, "$name.png").outputStream().use {
            compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        File(dir, "$name.txt").writeText(compose.onRoot().printToString(Int.MAX_VALUE))
        println("run: target/run/$name.png")
    }
}
