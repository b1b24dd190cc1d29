package com.telmetix.app

import com.google.gson.JsonObject

/** Reducer that sets the electronic invoice kind id. */
class SetElectronicKind(private val electronicKind: Long) : (JsonObject) -> Unit {
    /**
     * Stores the id as a JSON number, replacing any earlier electronicKind.
     */
    override fun invoke(change: JsonObject) = change.addProperty("electronicKind", electronicKind)
}
