/*
 * Provides search-and-status filtering for record lists, along with the Compose row that edits it.
 * A filter state is remembered and saved through rememberRecordListFilter. RecordListFilter writes
 * the typed query and the chosen option index into that state. The calling list then checks each
 * record with recordMatches and recordStatusMatches.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Clear
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.FilterList
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.text.Normalizer
import java.util.Locale

const val noMatchingRecords = "Arama ve filtreye uygun kayıt bulunamadı."

/**
 * Positions line up with recordStatusMatches: index 0 is the catch-all, 1 keeps active records and
 * 2 keeps inactive ones.
 */
val recordStatusOptions = listOf("Durum: Tümü", "Aktif", "Pasif")

// Folds Turkish case, diacritics and the dotless i so searches match plain input.
private fun normalizeRecordMatch(value: String) = Normalizer.normalize(
    value.lowercase(Locale.forLanguageTag("tr-TR")),
    Normalizer.Form.NFD,
).replace(recordSearchMarks, "").replace('ı', 'i')

private val recordSearchMarks = Regex("\\p{M}+")

private val recordSearchSpaces = Regex("\\s+")

/**
 * A record matches when every whitespace-separated query term appears somewhere in its fields. For
 * example, the query "  işık ak" gives the terms "isik" and "ak", which both match the fields
 * "Işık" and "Aktif", since these normalize to "isik aktif".
 */
fun recordMatches(query: String, vararg fields: String): Boolean {
    val terms = normalizeRecordMatch(query).trim()
        .split(recordSearchSpaces)
        .filter { it.isNotBlank() }
    if (terms.isEmpty()) {
        return true
    }
    // The fields are joined with a space, and terms never contain spaces, so one term cannot match
    // across two adjacent fields.
    val text = normalizeRecordMatch(fields.joinToString(" "))
    return terms.all(text::contains)
}

/**
 * Filter 0 accepts everything and 1 accepts only active records; any other value accepts only
 * inactive ones. For example, filter 2 with active false gives (false == false), which is true.
 */
fun recordStatusMatches(filter: Int, active: Boolean) =
    filter == 0 || (filter == 1) == active

/**
 * A change in any key discards the saved state and rebuilds it from ("", 0); otherwise the Saver
 * carries it across recreation.
 */
@Composable
fun rememberRecordListFilter(vararg keys: Any?): RecordListFilterState = rememberSaveable(
    *keys,
    saver = RecordListFilterState.Saver,
) { RecordListFilterState("", 0) }

@Composable
fun RecordListFilter(
    state: RecordListFilterState,
    prompt: String,
    options: List<String>,
    modifier: Modifier = Modifier,
) {
    // This uses plain remember, so an open menu closes rather than being restored after
    // recreation.
    var expanded by remember { mutableStateOf(false) }
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each keystroke writes straight into state.query, so callers filtering on it recompose as
        // the user types.
        OutlinedTextField(
            value = state.query,
            onValueChange = { state.query = it },
            modifier = Modifier.weight(1f),
            singleLine = true,
            placeholder = { Text(prompt, maxLines = 1) },
            leadingIcon = { Icon(Icons.Rounded.Search, null) },
            trailingIcon = if (state.query.isNotEmpty()) {
                { IconButton(onClick = { state.query = "" }) { Icon(Icons.Outlined.Clear, null) } }
            } else null,
        )
        Box {
            FilledTonalIconButton(onClick = { expanded = true }) {
                // This requires state.selection to be a valid index into options, otherwise the
                // lookup throws.
                Icon(Icons.Rounded.FilterList, "Filtrele · ${options[state.selection]}")
            }
            DropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false },
            ) {
                options.forEachIndexed { index, label ->
                    DropdownMenuItem(
                        text = { Text(label) },
                        onClick = {
                            state.selection = index
                            expanded = false
                        },
                        trailingIcon = {
                            if (state.selection == index) {
                                Icon(Icons.Rounded.Check, null)
                            }
                        },
                    )
                }
                // The reset entry appears only when the query or option differs from the defaults,
                // and it restores both at once.
                if (state.query.isNotEmpty() || state.selection != 0) {
                    DropdownMenuItem(
                        text = { Text("Filtreleri temizle") },
                        onClick = {
                            state.query = ""
                            state.selection = 0
                            expanded = false
                        },
                    )
                }
            }
        }
    }
}
