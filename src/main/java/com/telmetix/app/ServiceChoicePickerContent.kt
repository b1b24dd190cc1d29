/*
 * Turns the personnel array of the loaded choices into picker options and binds the selection to
 * personnel.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.google.gson.JsonObject

@Composable
internal fun ServiceChoicePickerContent(
    choices: MutableState<JsonObject?>,
    personnel: MutableState<Long>,
    busy: MutableState<Boolean>,
) {
    // Each personnel entry becomes an (id, label) pair for the picker.
    val personnelOptions = choices.value?.array("personnel")
        ?.map { item -> item.long("id") to item.text("label") }
        ?: emptyList()
    // A null choices value gives an empty list; only busy disables the picker, and the remembered
    // setter keeps the first personnel state passed in.
    ServiceChoicePicker(
        label = "Servis elemanı".requiredLabel(),
        choices = personnelOptions,
        selectedId = personnel.value,
        enabled = !busy.value,
        onSelected = remember { ServiceTicketPersonnelSetter(personnel) },
    )
}
