/*
 * Renders the picker body from state the caller owns: it reads the query, the matched options and
 * the current selection, and it reports every edit through onQueryChange or onSelectionChange
 * without keeping any state of its own. The selection is a list of option values. Its order
 * matters only in ordered groups, where index 0 is the primary entry. Reordering and toggling each
 * build a new list from the current selection and hand it back. That selection must come back on
 * the next composition for the changes to show.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.AdminPick
import com.telmetix.app.data.AdminPickOption

// Tam ekran çoklu seçim gövdesi: arama kutusu, varsa SIRALI modda "Seçilenler"
// (peş peşe sıra numaralı satırlar, her satırda bir üste al / bir alta indir;
// ilk satır = varsayılan), altında eşleşen seçenekler (kapalılar etiketle ve
// seçilemez).
@Composable
fun AdminPickerInset(
    group: AdminPick,
    matched: List<AdminPickOption>,
    query: String,
    onQueryChange: (String) -> Unit,
    selection: List<String>,
    onSelectionChange: (List<String>) -> Unit,
    inset: PaddingValues
) {
    // The inset padding goes outside the list and the 12.dp content padding goes inside it, so
    // both apply.
    LazyColumn(
        modifier = Modifier.padding(inset).fillMaxSize(),
        contentPadding = PaddingValues(12.dp)
    ) {
        item {
            OutlinedTextField(
                value = query,
                onValueChange = onQueryChange,
                singleLine = true,
                label = { Text("Ara") },
                modifier = Modifier.fillMaxWidth()
            )
        }
        // The ordered section is shown only for ordered groups with at least one pick. Labels map
        // option value to label, and a selected value missing from group.options is shown raw.
        if (group.ordered && selection.isNotEmpty()) {
            val labels = group.options.associate { it.value to it.label }
            item {
                // The primary row is a separate item with no move buttons, so the first entry
                // changes only when it is unchecked or when the second entry is moved up.
                val primary = selection.first()
                Column {
                    Text(
                        "Seçilenler (birincil ilk)",
                        style = MaterialTheme.typography.labelLarge,
                        modifier = Modifier.padding(top = 10.dp)
                    )
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp)
                    ) {
                        Text("1.", style = MaterialTheme.typography.labelLarge)
                        Text(
                            labels[primary] ?: primary,
                            modifier = Modifier.weight(1f).padding(horizontal = 8.dp)
                        )
                    }
                }
            }
            // Rows are keyed by value, so selection values must be unique; LazyColumn rejects
            // duplicate keys.
            items(
                selection.drop(1),
                key = { it }
            ) { value ->
                // position sıfırdan sayar (ilk satır = sıra 2).
                val position = selection.indexOf(value) - 1
                // With three selected values, size - 2 = 1, so c (position 1) counts as last and
                // its Down button is disabled.
                val last = position >= selection.size - 2
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp)
                ) {
                    Text("${position + 2}.", style = MaterialTheme.typography.labelLarge)
                    Text(
                        labels[value] ?: value,
                        modifier = Modifier.weight(1f).padding(horizontal = 8.dp)
                    )
                    // The value from = position + 1 is the real index in selection; removing it
                    // and reinserting one step earlier swaps it with its neighbour. For example,
                    // Up on c in [a, b, c] gives [a, c, b]. At position 0 the button is disabled.
                    TextButton(
                        onClick = {
                            val from = position + 1
                            onSelectionChange(selection.toMutableList().apply { add(from - 1, removeAt(from)) })
                        },
                        enabled = position > 0
                    ) { Text("Yukarı") }
                    // After removeAt the list is one shorter, so from + 1 is still a valid index
                    // only when the row is not last. For example, Down on b in [a, b, c] gives [a,
                    // c, b].
                    TextButton(
                        onClick = {
                            val from = position + 1
                            onSelectionChange(selection.toMutableList().apply { add(from + 1, removeAt(from)) })
                        },
                        enabled = !last
                    ) { Text("Aşağı") }
                }
            }
        }
        // A closed option stays clickable while it is selected, so it can still be unchecked but
        // not picked again.
        items(
            matched,
            key = { it.value }
        ) { option ->
            val enabled = option.enabled || option.value in selection
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(enabled = enabled) {
                        // The minus operator removes the value and the plus operator appends it at
                        // the end. The first pick into an empty selection becomes primary.
                        onSelectionChange(
                            if (option.value in selection) selection - option.value else selection + option.value
                        )
                    }
                    .padding(vertical = 6.dp)
            ) {
                Checkbox(
                    checked = option.value in selection,
                    enabled = enabled,
                    onCheckedChange = null, // satır tıklaması zaten tetikler (dokunma alanı bölünmesin)
                    modifier = Modifier.padding(end = 4.dp)
                )
                // The "(kapalı)" tag follows option.enabled, while the dimming follows the row's
                // enabled state, so a selected closed option shows the tag at full opacity.
                Text(
                    if (option.enabled) option.label else "${option.label} (kapalı)",
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.alpha(if (enabled) 1f else 0.55f)
                )
            }
        }
    }
}
