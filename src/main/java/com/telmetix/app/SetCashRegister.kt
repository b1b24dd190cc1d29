package com.telmetix.app

import com.google.gson.JsonNull
import com.google.gson.JsonObject

/** Reducer that sets the selected cash register; 0 stores null. */
class SetCashRegister(private val cashRegisterId: Long) : (JsonObject) -> Unit {
    override fun invoke(change: JsonObject) {
        // An id of 0 keeps the key present but stores JSON null, not 0.
        if (cashRegisterId == 0L) {
            change.add("cashRegisterId", JsonNull.INSTANCE)
        } else change.addProperty("cashRegisterId", cashRegisterId)
    }
}
