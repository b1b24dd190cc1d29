package com.telmetix.app

import com.google.gson.JsonObject

// Maps a lazy list index to the key of the element at that index
private class ItemKeyFunction(
    private val key: (JsonObject) -> Any?,
    private val items: List<JsonObject>
) : (Int) -> Any? {
    /**
     * Indexes items directly, so an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
