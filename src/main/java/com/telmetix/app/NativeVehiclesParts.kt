/*
 * Glue of the vehicles screen (NativeVehiclesScreen): the small parts it lays out, the
 * options of its pickers, and the vehicle rows its list filter keeps.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sId
import com.telmetix.app.data.sText

/** The vehicles of the loaded list that the search and the status filter keep. */
val RecordListFilterState.records: List<JsonObject>
    get() = rows.filter {
        // A vehicle must pass both the status filter on isActive and the text search over plate,
        // brand, model, description and driver.
        recordStatusMatches(selection, it.sBool("isActive")) &&
            recordMatches(query, it.sText("plate"), it.sText("brand"), it.sText("model"), it.sText("description"), it.sText("driver"))
    }

/** A picker's options: each row's id ("value") and its text. */
fun JsonArray?.options(): List<Pair<Long, String>> =
    this?.mapNotNull { it.takeIf { row -> row.isJsonObject }?.asJsonObject }?.map { it.sId("value") to it.sText("text") }.orEmpty()

/**
 * A short message in the error color.
 */
@Composable
fun InlineMessage(text: String) = Text(text, color = MaterialTheme.colorScheme.error)

/**
 * Adds a single list item with a small spinner beside the label.
 */
fun LazyListScope.loadingItem(label: String) = item {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(Modifier.size(20.dp))
        Text(label)
    }
}

/** The list's rows once loaded, or the no-match message. */
fun LazyListScope.loadedStateItem(state: RecordListFilterState, label: String, content: LazyListScope.() -> Unit) {
    // Three cases: no rows loaded gives "Kayıtlı $label yok."; rows that the filter empties give
    // noMatchingRecords; otherwise the caller's content is added.
    if (state.records.isEmpty()) item { Text(if (state.rows.isEmpty()) "Kayıtlı $label yok." else noMatchingRecords) } else content()
}

/**
 * A full-width text field whose supporting text appears only when helper is non-null.
 */
@Composable
fun LabeledField(
    label: String,
    value: String,
    change: (String) -> Unit,
    helper: String? = null,
    keyboard: KeyboardType = KeyboardType.Text,
    singleLine: Boolean = true,
    minLines: Int = 1,
) = OutlinedTextField(
    value, change, Modifier.fillMaxWidth(),
    label = { Text(label) },
    supportingText = helper?.let { text -> @Composable { Text(text) } },
    keyboardOptions = KeyboardOptions(keyboardType = keyboard),
    singleLine = singleLine,
    minLines = minLines,
)

/**
 * Full width, and enabled unless the caller says otherwise.
 */
@Composable
fun PremiumButton(text: String, onClick: () -> Unit, enabled: Boolean = true) =
    Button(onClick, Modifier.fillMaxWidth(), enabled = enabled) { Text(text) }

/**
 * Always enabled.
 */
@Composable
fun SalePrimaryButton(text: String, onClick: () -> Unit) = PremiumButton(text, onClick)

/** "Label · choice" (or "Seçin"); a tap opens the options. */
@Composable
fun SaleChoiceList(label: String, options: List<Pair<Long, String>>, selected: Long, choose: (Long) -> Unit) {
    // Local to each picker, so one open menu does not open another.
    val open = remember { mutableStateOf(false) }
    Box {
        OutlinedButton({ open.value = true }, Modifier.fillMaxWidth()) {
            // When selected matches no option, as with 0L before a choice or an id missing from
            // the list, the label reads "Seçin".
            Text("$label · ${options.firstOrNull { it.first == selected }?.second ?: "Seçin"}")
        }
        DropdownMenu(open.value, { open.value = false }) {
            // Choosing reports the id and closes the menu in the same tap.
            options.forEach { (id, text) -> DropdownMenuItem({ Text(text) }, { choose(id); open.value = false }) }
        }
    }
}

/**
 * The vehicles list's filter, with the search hint and the shared status options.
 */
@Composable
fun FilterPanel(list: RecordListFilterState) = RecordListFilter(list, "Plaka, açıklama veya sürücü ara", recordStatusOptions)

@Composable
fun SaleSelectableRow(title: String, subtitle: String, selected: Boolean, onClick: () -> Unit) =
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column(Modifier.padding(12.dp)) {
            // Selection changes only the title's color; the card itself stays the same.
            Text(title, style = MaterialTheme.typography.titleMedium, color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface)
            Text(subtitle, style = MaterialTheme.typography.bodySmall)
        }
    }

/** A record's title, badge and fields, with its edit action; the secondary action is named by its "Stok" field, else it edits. */
@Composable
fun SaleDetailScaffold(
    title: String,
    badge: String,
    subtitle: String,
    items: List<Pair<String, String>>,
    onBack: () -> Unit,
    onPrimary: () -> Unit,
    secondaryAction: (() -> Unit)?,
) = Card(Modifier.fillMaxWidth()) {
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(title, style = MaterialTheme.typography.headlineSmall)
        // Blank badge and subtitle are left out rather than drawn empty.
        if (badge.isNotBlank()) Text(badge, color = MaterialTheme.colorScheme.primary)
        if (subtitle.isNotBlank()) Text(subtitle)
        items.forEach { (label, value) -> DetailRow(label, value) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onPrimary) { Text("Düzenle") }
            // The secondary button is shown only with an action. Its label is the value of the
            // "Stok" item, or "Düzenle" when there is none, in which case both buttons read
            // "Düzenle".
            secondaryAction?.let { action -> OutlinedButton(action) { Text(items.firstOrNull { it.first == "Stok" }?.second ?: "Düzenle") } }
        }
    }
}
