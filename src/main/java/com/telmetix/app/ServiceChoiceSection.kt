/*
 * Shows a required price list picker whose options come from the priceLists array in the choices
 * JSON, each mapped to an id and label pair.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.google.gson.JsonObject

@Composable
internal fun ServiceChoiceSection(
    dayLocked: Boolean,
    choices: MutableState<JsonObject?>,
    priceList: MutableState<Long>,
    busy: MutableState<Boolean>,
) {
    val choicesJson = choices.value
    // A null choices object or a missing priceLists array gives an empty option list, and the
    // picker is enabled only when not busy and the day is not locked.
    ServiceChoicePicker(
        requiredLabel("Fiyat listesi"),
        choicesJson?.array("priceLists")?.map { it.long("id") to it.text("label") }.orEmpty(),
        priceList.value, !busy.value && !dayLocked, remember { PriceListChangeHandler(priceList) },
    )
}
