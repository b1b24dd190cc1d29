/*
 * Renders the closing's disposition choice inside a column and writes the picked option into the
 * shared disposition state, which the caller owns and reads. Both buttons are disabled while busy
 * is true, and the second option is offered only when the preview has a branch register.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics

import com.telmetix.app.data.CashierClosingPreview

// Choice of where the counted cash goes: 1 keeps it in the personal register, 2 moves it to the branch register.
@Composable
internal fun ColumnScope.CashierClosingActions(
    data: CashierClosingPreview,
    disposition: MutableState<Int?>,
    busy: MutableState<Boolean>,
    personal: String,
) {

    // The selection is reported twice, visually through selected and to accessibility services
    // through the semantics flag. Both are derived from disposition.value, so a click updates both
    // on recomposition.
    CashierButton(
        onClick = { disposition.value = 1 },
        modifier = Modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = false) { selected = disposition.value == 1 },
        enabled = !busy.value,
        selected = disposition.value == 1,
    ) {
        Text("Kişisel kasada bırak · " + personal)
    }
    // Read once so the null check and the label use the same value.
    val branch = data.branchRegister
    if (branch != null) {
        CashierButton(
            onClick = { disposition.value = 2 },
            modifier = Modifier
                .fillMaxWidth()
                .semantics(mergeDescendants = false) { selected = disposition.value == 2 },
            enabled = !busy.value,
            selected = disposition.value == 2,
        ) {
            Text("Şube kasasına aktar · " + branch)
        }
    } else {
        // Without a branch register only option 1 can be picked here, and this hint takes the
        // place of the second button.
        Text(
            text = "Aktarım için farklı bir varsayılan şube kasası gerekir.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
