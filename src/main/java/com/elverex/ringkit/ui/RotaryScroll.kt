/*
 * Lets rotary input scroll a ScrollState: a remembered FocusRequester is attached to the rotary
 * handler and asked for focus once, after first composition.
 */
package com.elverex.ringkit.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.wear.compose.foundation.rotary.RotaryScrollableDefaults
import androidx.wear.compose.foundation.rotary.rotaryScrollable

@Composable
fun Modifier.rotaryScroll(state: ScrollState): Modifier {
    // Remembered so recomposition keeps the same requester attached to the rotary node.
    val requester = remember { FocusRequester() }
    // Rotary input only reaches a focused node, so take focus once on first composition.
    LaunchedEffect(Unit) { requester.requestFocus() }
    return this.rotaryScrollable(
        RotaryScrollableDefaults.behavior(state),
        requester,
    )
}
