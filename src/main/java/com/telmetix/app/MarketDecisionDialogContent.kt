/*
 * Renders the body of a market decision dialog: a title, an optional error banner, a red notice
 * outside note mode, a text field and a save button. The caller owns all state. The dialog writes
 * the text on each keystroke and only reads error and saving. On save it just sets savingState to
 * true, so whoever observes that state must do the work and reset it.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telmetix.design.KobiButton

@Composable
internal fun MarketDecisionDialogContent(
    title: String,
    noteMode: Boolean,
    textState: MutableState<String>,
    action: String,
    errorState: MutableState<String?>,
    savingState: MutableState<Boolean>,
) {
    // Delegated as var so that assignments in onValueChange write straight into the caller's
    // textState.
    var text by textState
    val error by errorState
    val saving by savingState
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(title, fontSize = 21.sp, fontWeight = FontWeight.Black)
        error?.let { ErrorBanner(it) }
        if (!noteMode) {
            Text(
                "\u00d6nce POS panelindeki para iadesini tamamlay\u0131n.",
                color = Color.Red,
            )
        }
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            modifier = Modifier.fillMaxWidth(),
            label = {
                Text(
                    when {
                        // Checked first, so a reject-return outside note mode still gets this
                        // label, shown alongside the red notice.
                        action == "reject-return" -> "Red nedeni"
                        !noteMode -> "Bilinçli onay metni"
                        else -> "Not"
                    },
                )
            },
        )
        // remember without keys builds the handler once, so it keeps the savingState from the
        // first composition.
        val onSave = remember { marketDecisionSaveClick(savingState) }
        // Example: with noteMode false and text " iade edildi ", the trimmed text matches ignoring
        // case, so the button enables while not saving. In note mode any text works unless the
        // action is reject-return.
        KobiButton(
            onClick = onSave,
            modifier = Modifier.fillMaxWidth(),
            // A rejected return needs a reason; outside note mode the refund must be confirmed by typing the phrase.
            enabled = !saving &&
                (action != "reject-return" || text.isNotBlank()) &&
                (noteMode || text.trim().equals("IADE EDILDI", ignoreCase = true)),
        ) {
            Text("Kaydet")
        }
    }
}
