package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class ServiceTicketsSelectAction(
    private val ticket: JsonObject,
    private val selected: MutableState<Long?>,
) : () -> Unit {
    /**
     * Opens the tapped ticket by its id.
     */
    override fun invoke() { selected.value = ticket.long("id") }
}
