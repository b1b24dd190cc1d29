package com.telmetix.app

import com.google.gson.JsonObject

/**
 * Key selector for definition rows, using their "id" field.
 */
internal object ProductDefinitionIdSelector : (JsonObject) -> Any? {
    /**
     * Two rows with the same id would produce the same key.
     */
    override fun invoke(it: JsonObject): Any? = it.long("id")
}
