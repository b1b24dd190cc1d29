package com.telmetix.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.DatePicker
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject
import com.telmetix.app.data.OptionItem
import com.telmetix.app.data.sId
import com.telmetix.app.data.sText
import com.telmetix.design.KobiTextButton
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.delay

/**
 * A read-only field that opens a Material date picker; the chosen day comes back as yyyy-MM-dd.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DateField(value: String, label: String? = "Tarih", onValueChange: (String) -> Unit) {
    val open = remember { mutableStateOf(false) }
    OutlinedTextField(
        value,
        {},
        Modifier.fillMaxWidth(),
        readOnly = true,
        label = label?.let { { Text(it) } },
        trailingIcon = { IconButton(onClick = DateFieldOpenTrue(open)) { Icon(Icons.Default.DateRange, "Tarih seç") } },
        singleLine = true,
        // The text, label and icon take the colour of what holds the field, so a dark card's field reads light.
        colors = LocalContentColor.current.let { OutlinedTextFieldDefaults.colors(focusedTextColor = it, unfocusedTextColor = it, unfocusedLabelColor = it, unfocusedTrailingIconColor = it) },
    )
    if (open.value) {
        val initial = runCatching { LocalDate.parse(value.take(10)).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli() }.getOrNull()
        val pickerState = rememberDatePickerState(initialSelectedDateMillis = initial)
        DatePickerDialog(
            onDismissRequest = DateFieldOpenFalse(open),
            confirmButton = { KobiTextButton(onClick = DateFieldConfirmSelection(pickerState, onValueChange, open)) { Text("Tamam") } },
            dismissButton = { KobiTextButton(onClick = DateFieldOpenFalse(open)) { Text("Vazgeç") } },
        ) { DatePicker(pickerState) }
    }
}

/** Picks one of (id, label) pairs. */
@Composable
fun SimplePicker(label: String, items: List<Pair<Int, String>>, selected: Int, onSelected: (Int) -> Unit) =
    MenuPicker(label, items.map { it.second }, items.firstOrNull { it.first == selected }?.second.orEmpty()) { onSelected(items[it].first) }

@Composable
fun OptionPicker(label: String, options: List<OptionItem>, selectedId: Long, onSelected: (Long) -> Unit) =
    MenuPicker(label, options.map { it.name }, options.firstOrNull { it.id == selectedId }?.name.orEmpty()) { onSelected(options[it].id) }

@Composable
fun StringPicker(label: String, options: List<String>, selected: String, onSelected: (String) -> Unit) =
    MenuPicker(label, options, selected) { onSelected(options[it]) }

/**
 * Picks a JSON row by its "id", showing its "name"; with allowClear a first "Seçilmedi" entry gives 0.
 */
@Composable
fun JsonPicker(label: String, items: List<JsonObject>, selectedId: Long, allowClear: Boolean = false, onSelected: (Long) -> Unit) {
    val ids = (if (allowClear) listOf(0L) else emptyList()) + items.map { it.sId("id") }
    val names = (if (allowClear) listOf("Seçilmedi") else emptyList()) + items.map { rowTitle(it) }
    MenuPicker(label, names, names.getOrNull(ids.indexOf(selectedId)).orEmpty()) { onSelected(ids[it]) }
}

@Composable
fun ServiceChoicePicker(label: String, choices: List<Pair<Long, String>>, selectedId: Long, enabled: Boolean = true, onSelected: (Long) -> Unit) =
    MenuPicker(label, choices.map { it.second }, choices.firstOrNull { it.first == selectedId }?.second.orEmpty(), enabled) { onSelected(choices[it].first) }

/**
 * Picks a list's day among today and the 30 days before it, newest first; the value is yyyy-MM-dd.
 */
@Composable
fun ListDayPicker(value: String?, onSelected: (String) -> Unit, today: String = LocalDate.now().toString(), label: String = "Gün") {
    val days = remember(today) { LocalDate.parse(today).let { end -> (0L..30L).map { end.minusDays(it).toString() } } }
    StringPicker(label, days, value.orEmpty(), onSelected)
}

/**
 * A search box over documents: typing runs search (when given) after a short pause and lists the
 * hits under the box; picking one reports it. Without search it filters the given rows.
 */
@Composable
fun InlineDocumentSearch(
    items: List<JsonObject>,
    selectedId: Long?,
    placeholder: String,
    search: (suspend (String) -> List<JsonObject>)?,
    onSelected: (JsonObject) -> Unit,
) {
    val query = remember { mutableStateOf("") }
    val hits = remember { mutableStateOf(emptyList<JsonObject>()) }
    val selected = items.firstOrNull { it.sId("id") == selectedId }
    LaunchedEffect(query.value, items) {
        val q = query.value.trim()
        hits.value = when {
            q.isEmpty() -> emptyList()
            search != null -> { delay(300); runCatching { search(q) }.getOrDefault(emptyList()) }
            else -> items.filter { row -> row.entrySet().any { it.value.isJsonPrimitive && it.value.asString.contains(q, ignoreCase = true) } }
        }
    }
    Column(Modifier.fillMaxWidth()) {
        SearchField(query.value, { query.value = it }, placeholder)
        if (selected != null && query.value.isBlank()) Text(rowTitle(selected))
        hits.value.take(20).forEach { row ->
            DropdownMenuItem(text = { Text(rowTitle(row)) }, onClick = { onSelected(row); query.value = "" })
        }
    }
}

// The row's number or code, then its name, joined by " · ".
private fun rowTitle(row: JsonObject) = listOf("number", "code", "name", "customerName", "label")
    .map(row::sText).filter { it.isNotBlank() }.take(2).joinToString(" · ")

@Composable
private fun MenuPicker(label: String, options: List<String>, selected: String, enabled: Boolean = true, onPick: (Int) -> Unit) {
    val open = remember { mutableStateOf(false) }
    ChoiceField(label, selected, open.value, enabled, { open.value = it && enabled }) {
        options.forEachIndexed { index, option ->
            DropdownMenuItem(text = { Text(option) }, onClick = { open.value = false; onPick(index) })
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ChoiceField(label: String, shown: String, open: Boolean, enabled: Boolean, setOpen: (Boolean) -> Unit, menu: @Composable () -> Unit) {
    ExposedDropdownMenuBox(expanded = open, onExpandedChange = setOpen, modifier = Modifier.fillMaxWidth()) {
        OutlinedTextField(
            shown,
            {},
            Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable, enabled),
            enabled = enabled,
            readOnly = true,
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(open) },
            singleLine = true,
        )
        ExposedDropdownMenu(expanded = open, onDismissRequest = { setOpen(false) }) { menu() }
    }
}
