/*
 * Adds a searched party record to the party list only if no entry has the same id. It then selects
 * that id, so a repeated result is selected but never duplicated.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

private fun PartySearchResultHandler(
    record: JsonObject,
    selectParty: (Long) -> Unit,
    parties: MutableState<List<JsonObject>>
) {
        val id = record.long("id")
        if (parties.value.none { it.long("id") == id }) parties.value = parties.value + record
        selectParty(id)
    }
