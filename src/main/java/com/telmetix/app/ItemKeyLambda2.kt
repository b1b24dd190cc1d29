package com.telmetix.app

import com.google.gson.JsonObject

// Maps a lazy-list index to the key of the item at that index.
class ItemKeyLambda2(
    private val key: (JsonObject) -> Any,
    private val items: List<JsonObject>
) : (Int) -> Any? {
    /**
     * Keys must be unique within the list; an index outside items throws.
     */
    override fun invoke(index: Int) = key(items[index])
}
