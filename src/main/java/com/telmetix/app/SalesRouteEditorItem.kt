/*
 * Builds the route editor form: a name field, a salesperson picker, a vehicle picker and an active
 * checkbox. Each control reads one passed-in MutableState and writes it back through a matching
 * SalesRouteEditor*Change handler. Picker options come from the rows in data. While busy is true
 * every control is disabled, and a non-null row makes the name read-only.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.google.gson.JsonObject
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText

internal class SalesRouteEditorItem(
    private val row: JsonObject?,
    private val busy: Boolean,
    private val nameDelegate: MutableState<String>,
    private val data: JsonObject,
    private val personDelegate: MutableState<Long>,
    private val vehicleDelegate: MutableState<Long>,
    private val activeDelegate: MutableState<Boolean>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {
        // Each handler is remembered by its delegate, so recomposition reuses the same instance.
        OutlinedTextField(
            value = `SalesRouteEditor$lambda$25`(nameDelegate),
            onValueChange = remember(nameDelegate) { SalesRouteEditorNameChange(nameDelegate) },
            enabled = !busy,
            readOnly = row != null,
            label = { androidx.compose.material3.Text("Rota adı") },
        )
        // Each option pairs the Long id parsed from a row's "value" with its "text", and 0L is put
        // first as the unassigned choice. A non-numeric value makes toLong throw.
        RouteOption(
            label = "Satış temsilcisi",
            selected = `SalesRouteEditor$lambda$28`(personDelegate),
            options = listOf(0L to "Personel atanmamış") +
                data.sRows("personnel").map { it.sText("value").toLong() to it.sText("text") },
            enabled = !busy,
            onSelected = remember(personDelegate) { SalesRouteEditorPersonChange(personDelegate) },
        )
        // Disabled vehicles are only listed when they are the current selection
        val vehicles = data.sRows("vehicles").filter {
            // The check compares parsed ids, so a disabled vehicle stays listed only while its id
            // equals the current selection.
            !it.sBool("disabled") || it.sText("value").toLong() == `SalesRouteEditor$lambda$31`(vehicleDelegate)
        }
        // Unlike the salesperson picker, this one gets no 0L option. It is also locked when data's
        // vehicleLocked flag is set, even if busy is false.
        RouteOption(
            label = "Araç / Depo",
            selected = `SalesRouteEditor$lambda$31`(vehicleDelegate),
            options = vehicles.map { it.sText("value").toLong() to it.sText("text") },
            enabled = !busy && !data.sBool("vehicleLocked"),
            onSelected = remember(vehicleDelegate) { SalesRouteEditorVehicleChange(vehicleDelegate) },
        )
        // The label sits next to the box but takes no clicks, so only the Checkbox toggles the
        // state.
        Row {
            Checkbox(
                checked = `SalesRouteEditor$lambda$34`(activeDelegate),
                onCheckedChange = remember(activeDelegate) { SalesRouteEditorActiveChange(activeDelegate) },
                enabled = !busy,
            )
            androidx.compose.material3.Text("Aktif")
        }
    }
}
