package com.telmetix.app

import com.google.gson.JsonObject

// Stable list item key: the payment's id
internal object PaymentsScreenIdKey : (JsonObject) -> Any {
    /**
     * Keys must be unique within the list, because Compose rejects duplicate keys.
     */
    override fun invoke(it: JsonObject): Any = long(it, "id")
}
