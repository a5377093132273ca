/*
 * Holds the hub configuration form and its field helper. ConfigurationForm keeps the typed origin
 * and token in local state, passes both to the view model's configure on save, and stores the
 * result as the shown reason, where null means success. The origin is saveable and seeded from the
 * stored configuration; the token and reason are not, so they start empty after recreation.
 * FormField pairs a small label with a bordered single-line field and masks secret values.
 */
package io.v1d.chathelper.companion

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elverex.designkit.ui.CircleText
import com.elverex.designkit.ui.GraphiteType
import com.elverex.designkit.ui.RingTokens
import com.elverex.designkit.ui.roundSafeContentInset
import com.elverex.ringkit.ui.TextAction

/**
 * The hub configuration form: origin and device token, saved through
 * [CompanionViewModel.configure]. A rejected pair shows the returned reason under the fields and
 * nothing is stored; an accepted one closes the form while the refresh starts.
 */
@Composable
internal fun ConfigurationForm(viewModel: CompanionViewModel, onClose: () -> Unit) {
    // Seeded once, on first composition, from the stored origin (null becomes ""); later
    // configuration changes do not rewrite the field, and rememberSaveable keeps typed text across
    // recreation.
    var origin by rememberSaveable { mutableStateOf(viewModel.configuration.value.origin.orEmpty()) }
    // Plain remember: the token is not saved into instance state and never prefilled from storage,
    // so it must be typed again after recreation.
    var token by remember { mutableStateOf("") }
    var reason by remember { mutableStateOf<String?>(null) }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState())
            .padding(vertical = 28.dp, horizontal = 12.dp).roundSafeContentInset(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircleText("CONFIGURE HUB", RingTokens.dim, 11f, fontWeight = FontWeight.Bold, letterSpacing = 2f)
        FormField("HUB ORIGIN", origin, "hub-origin", secret = false) { origin = it }
        FormField("DEVICE TOKEN", token, "device-token", secret = true) { token = it }
        // The reason replaces nothing: the fields keep what was typed so it can be corrected.
        reason?.let { CircleText(it, RingTokens.broken, 10f, textAlign = TextAlign.Center) }
        // reason is assigned before the check, so each save replaces any earlier message, and a
        // successful save clears it to null just before onClose.
        TextAction("SAVE", onTap = {
            reason = viewModel.configure(origin, token)
            if (reason == null) onClose()
        })
    }
}

/**
 * testTag gives each field a stable handle for UI tests; secret only changes how characters are
 * drawn, while the value handed to onChange stays plain text.
 */
@Composable
private fun FormField(label: String, value: String, tag: String, secret: Boolean, onChange: (String) -> Unit) {
    CircleText(label, RingTokens.dim, 9f, fontWeight = FontWeight.Bold, letterSpacing = 1f)
    // The field is controlled: it shows only value, and an edit appears only if onChange writes it
    // back to the caller's state. The border comes before padding, so text sits 8dp inside the
    // outline.
    BasicTextField(
        value = value,
        onValueChange = onChange,
        singleLine = true,
        textStyle = TextStyle(color = RingTokens.ink, fontSize = 12.sp, fontFamily = GraphiteType.sans),
        cursorBrush = SolidColor(RingTokens.ink),
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
        modifier = Modifier.fillMaxWidth().testTag(tag)
            .border(1.dp, RingTokens.outline, RoundedCornerShape(8.dp)).padding(8.dp),
    )
}
