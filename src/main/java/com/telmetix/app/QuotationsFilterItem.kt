/*
 * Renders the quotation list's filter controls inside a lazy list item, and all of its state is
 * held in holders passed in by the caller. Typing in the search and date fields or picking a
 * status changes only those draft states. The applied filters map is replaced only when the filter
 * button is pressed. Each apply or reset also increments the refresh counter. Loading company
 * branding and starting a new quotation are offered only when the permission list or the loaded
 * data allows them.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sBool

import kotlinx.coroutines.CoroutineScope

@OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
private class QuotationsFilterItem(
    private val filters: MutableState<Map<String, String>>,
    private val q: MutableState<String>,
    private val from: MutableState<String>,
    private val to: MutableState<String>,
    private val statusMenu: MutableState<Boolean>,
    private val statusFilter: MutableState<String>,
    private val refresh: MutableIntState,
    private val busy: MutableState<Boolean>,
    private val brandingSaved: MutableState<Boolean>,
    private val branding: MutableState<JsonObject>,
    private val scope: CoroutineScope,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val error: MutableState<String>,
    private val data: MutableState<JsonObject?>,
    private val editing: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() {
        OutlinedTextField(value = q.value, onValueChange = { q.value = it }, label = { Text("Ara") }, singleLine = true)
        DateField(from.value, "Başlangıç", { from.value = it })
        DateField(to.value, "Bitiş", { to.value = it })
        // A linked map keeps insertion order, so the dropdown lists the empty key first as the all
        // option; statusFilter holds one of these keys.
        val statuses = linkedMapOf("" to "Tümü", "1" to "Taslak", "2" to "Yanıt bekliyor", "3" to "Onaylandı", "4" to "Reddedildi", "5" to "Revize")
        // Status picker: a button that opens a dropdown of the known statuses
        Box(contentAlignment = Alignment.TopStart) {
            TextButton({ statusMenu.value = true }) {
                // If statusFilter holds a key missing from the map, orEmpty shows an empty label
                // instead of "null".
                Text("Durum: ${statuses[statusFilter.value].orEmpty()}")
            }
            DropdownMenu(expanded = statusMenu.value, onDismissRequest = { statusMenu.value = false }) {
                statuses.forEach { (id, label) ->
                    DropdownMenuItem(
                        text = { Text(label) },
                        onClick = {
                            statusFilter.value = id
                            statusMenu.value = false
                        },
                    )
                }
            }
        }
        ServiceActionFlow(true) {
            Button(
                {
                    // Blank draft values are kept as entries rather than dropped, so an unfiltered
                    // status is sent as "status" to "".
                    filters.value = mapOf("q" to q.value, "from" to from.value, "to" to to.value, "status" to statusFilter.value)
                    // The counter changes on every press, even when the new map equals the
                    // previous one.
                    refresh.intValue++
                },
                enabled = !busy.value,
            ) {
                Text("Filtrele")
            }
        }
        Button(
            {
                q.value = ""
                from.value = ""
                to.value = ""
                statusFilter.value = ""
                // Reset leaves the applied map with no keys at all, unlike applying with every
                // field blank.
                filters.value = emptyMap()
                refresh.intValue++
            },
            enabled = !busy.value,
        ) {
            Text("Sıfırla")
        }
        if (ApiProvider.currentPermissions.contains("Marketing.Quotations.Edit")) {
            // brandingSaved is cleared before the fetch, and the loaded object replaces branding;
            // the block is handed to work together with scope, busy, identity, origin and error.
            TextButton(onClick = { work(scope, busy, identity, origin, error) { brandingSaved.value = false; branding.value = ApiProvider.api.quotationBranding() } }, enabled = !busy.value) {
                Text("Firma logoları")
            }
        }
        // Comparing with true hides the button when data is null or the flag is absent.
        if (data.value?.sBool("canCreate") == true) TextButton({ editing.value = true }) {
            Text("Yeni teklif")
        }
    }
}
