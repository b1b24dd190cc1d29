/*
 * Handles a supplier picked by id: a different id clears the loaded statement and becomes the
 * selection, while the same id changes nothing.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class AccountStatementPartySelectAction(
    private val selected: MutableState<Long>,
    private val statement: MutableState<JsonObject?>
) : (Long) -> Unit {
    override fun invoke(partyId: Long) {
        if (selected.value != partyId) {
            statement.value = null
            selected.value = partyId
        }
    }
}
