/*
 * Renders a vehicle form inside a lazy list item, editing a JsonObject held in formState, with the
 * kilometre and reset-reason text kept in separate string states. Plate, description, driver,
 * warehouse and active fields appear only in editor mode, while the kilometre field always appears
 * and the reason field only when reset is true. Every field edit replaces formState.value with a
 * modified deep copy instead of changing the current object. The single button passes all states
 * to submitVehicleForm, and busyState disables every control while it is true.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sId
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText
import kotlinx.coroutines.CoroutineScope

/**
 * The caller owns every MutableState; origin, identity, path, operation, routeState and
 * recordState are not read here and are only forwarded to submitVehicleForm.
 */
@Composable
internal fun LazyItemScope.NativeVehiclesFormItem(
    origin: String,
    identity: MobileSessionScope?,
    scope: CoroutineScope,
    path: String,
    operation: String,
    recordState: MutableState<JsonObject>,
    formState: MutableState<JsonObject>,
    reasonState: MutableState<String>,
    kmState: MutableState<String>,
    errorState: MutableState<String>,
    busyState: MutableState<Boolean>,
    reset: Boolean,
    editor: Boolean,
    driversState: MutableState<Boolean>,
    routeState: MutableState<String?>,
) {
    if (editor) {
        // deepCopy keeps the current JsonObject unchanged, and assigning a new instance makes the
        // state change observable; reassigning the same mutated object would compare equal to
        // itself under the default policy and skip recomposition.
        OutlinedTextField(
            value = sText(formState.value, "plate"),
            onValueChange = { formState.value = formState.value.deepCopy().apply { addProperty("plate", it) } },
            enabled = !busyState.value,
            label = { Text("Plaka") },
        )
        OutlinedTextField(
            value = sText(formState.value, "description"),
            onValueChange = { formState.value = formState.value.deepCopy().apply { addProperty("description", it) } },
            enabled = !busyState.value,
            label = { Text("Açıklama") },
        )
        // Each option row is read for a "value" id and a "label"; the same list feeds both the
        // button caption and the menu items.
        val rows = sRows(formState.value, "drivers")
        Box {
            // Driver currently assigned in the form, matched by the option's "value" id
            val driver = rows.firstOrNull { option ->
                sText(option, "value").toLongOrNull() == sId(formState.value, "driverPersonnelId")
            }
            // Opening and closing the menu is driven only by driversState, so the caller's state
            // decides whether it is expanded.
            TextButton(onClick = { driversState.value = true }, enabled = !busyState.value) {
                // With driverPersonnelId 7 and no option whose value parses to 7, the button falls
                // back to the prompt text.
                Text(if (driver == null) "Sürücü seçin" else sText(driver, "label"))
            }
            DropdownMenu(
                expanded = driversState.value,
                onDismissRequest = { driversState.value = false },
                modifier = Modifier.heightIn(max = 360.dp),
            ) {
                rows.forEach { option ->
                    DropdownMenuItem(
                        text = { Text(sText(option, "label")) },
                        onClick = {
                            formState.value = formState.value.deepCopy().apply {
                                // A value that does not parse as a Long gives null, which Gson
                                // stores as JsonNull for driverPersonnelId.
                                addProperty("driverPersonnelId", sText(option, "value").toLongOrNull())
                            }
                            driversState.value = false
                        },
                    )
                }
            }
        }
        Row {
            // Example: canCreateWarehouse false and warehouseId 0 disable the box, while
            // warehouseId 12 enables it; the checked state is still shown when disabled.
            Checkbox(
                checked = sBool(formState.value, "useAsWarehouse"),
                onCheckedChange = { formState.value = formState.value.deepCopy().apply { addProperty("useAsWarehouse", it) } },
                // Only editable when a warehouse already exists or may be created
                enabled = !busyState.value &&
                    (sBool(formState.value, "canCreateWarehouse") || sId(formState.value, "warehouseId") > 0L),
            )
            Text("Araç deposu olarak kullan")
        }
        Row {
            Checkbox(
                checked = sBool(formState.value, "isActive"),
                onCheckedChange = { formState.value = formState.value.deepCopy().apply { addProperty("isActive", it) } },
                enabled = !busyState.value,
            )
            Text("Aktif")
        }
    }
    // The kilometre text is edited as a raw string, with no parsing or range check here.
    OutlinedTextField(
        value = kmState.value,
        onValueChange = { kmState.value = it },
        enabled = !busyState.value,
        label = { Text("Güncel kilometre") },
    )
    if (reset) {
        OutlinedTextField(
            value = reasonState.value,
            onValueChange = { reasonState.value = it },
            enabled = !busyState.value,
            label = { Text("Sıfırlama nedeni") },
        )
    }
    // The arguments are positional, so their order must match submitVehicleForm's parameter list.
    Button(
        onClick = {
            submitVehicleForm(
                reset, operation, scope, recordState, kmState, errorState, busyState,
                identity, origin, reasonState, formState, path, routeState,
            )
        },
        // A reset needs a reason before it can be sent
        enabled = !busyState.value && (!reset || reasonState.value.isNotBlank()),
    ) {
        // The same button either submits the form or performs the kilometre reset, depending on
        // reset.
        Text(if (reset) "Kilometreyi sıfırla" else "Kaydet")
    }
}
