package com.telmetix.app

import com.google.gson.JsonObject

// Maps a lazy-list index to the key of the item at that index.
class ItemKeyLambda10(
    private val key: (JsonObject) -> Any,
    private val items: List<JsonObject>
) : (Int) -> Any? {
    /**
     * The index must be valid for items; key values must not repeat.
     */
    override fun invoke(index: Int) = key(items[index])
}
