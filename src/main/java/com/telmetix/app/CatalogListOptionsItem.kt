/*
 * Draws the collapsible options section of a catalog list: a toggle button, text filters with a
 * clear action when no inventory page is given, and checkboxes that choose which fields are shown.
 * Every input writes straight into MutableState objects owned by the caller, so whatever reads
 * that state recomposes with the change. Each checkbox toggle also saves the hidden-field set to
 * SharedPreferences under displayKey.
 */
package com.telmetix.app

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import com.telmetix.design.KobiTextButton

/**
 * Holds no state of its own; each delegate is read and written in place, so the caller sees every
 * change through the same MutableState instances.
 */
internal class CatalogListOptionsItem(
    private val paging: InventoryPage?,
    private val nameFilterDelegate: MutableState<String>,
    private val codeFilterDelegate: MutableState<String>,
    private val identifierFilterDelegate: MutableState<String>,
    private val queryDelegate: MutableState<String>,
    private val showOptionsDelegate: MutableState<Boolean>,
    private val filterDelegate: MutableState<EntityFilter>,
    private val hiddenFieldsDelegate: MutableState<Set<String>>,
    private val preferences: SharedPreferences,
    private val displayKey: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
            // Flips the shared flag, so the section below appears or disappears on the next
            // recomposition.
            KobiTextButton(onClick = { showOptionsDelegate.value = !showOptionsDelegate.value }) { Text("Seçenekler") }
            if (showOptionsDelegate.value) {
                // Text filters and the clear button appear only when paging is null; the field
                // checkboxes appear in both cases.
                if (paging == null) {
                    OutlinedTextField(
                        value = nameFilterDelegate.value,
                        onValueChange = { nameFilterDelegate.value = it },
                        label = { Text("Ürün adına göre filtre") },
                    )
                    OutlinedTextField(
                        value = codeFilterDelegate.value,
                        onValueChange = { codeFilterDelegate.value = it },
                        label = { Text("Ürün koduna göre filtre") },
                    )
                    OutlinedTextField(
                        value = identifierFilterDelegate.value,
                        onValueChange = { identifierFilterDelegate.value = it },
                        label = { Text("Barkod veya QR koduna göre filtre") },
                    )
                    // One click empties all three text filters and the query, and resets the
                    // entity filter to All.
                    KobiTextButton(
                        onClick = {
                            nameFilterDelegate.value = ""
                            codeFilterDelegate.value = ""
                            identifierFilterDelegate.value = ""
                            queryDelegate.value = ""
                            filterDelegate.value = EntityFilter.All
                        },
                    ) { Text("Filtreleri temizle") }
                }
                // The first string in each pair is the key stored in the hidden set; the second is
                // only displayed.
                listOf(
                    "identifiers" to "Kodlar",
                    "price" to "Fiyat",
                    "status" to "Durum",
                ).forEach { (field, label) ->
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A checked box shows the field; unchecked fields are stored as hidden.
                        Checkbox(
                            checked = !hiddenFieldsDelegate.value.contains(field),
                            onCheckedChange = { checked ->
                                hiddenFieldsDelegate.value = if (checked) {
                                    // Set minus builds a new set, so assigning it replaces the
                                    // state value and triggers recomposition.
                                    hiddenFieldsDelegate.value - field
                                } else {
                                    // The updated set is then persisted with apply, which writes
                                    // the preferences asynchronously.
                                    hiddenFieldsDelegate.value + field
                                }
                                preferences.edit().putStringSet(displayKey, hiddenFieldsDelegate.value).apply()
                            },
                        )
                        Text(label)
                    }
                }
            }
        }
}
