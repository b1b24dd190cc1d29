package com.telmetix.app

import com.google.gson.JsonObject

// Maps a lazy-list index to the content type of the item at that index.
class ItemContentTypeLambda11(
    private val contentType: (JsonObject) -> Any?,
    private val items: List<JsonObject>
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException before contentType runs.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
