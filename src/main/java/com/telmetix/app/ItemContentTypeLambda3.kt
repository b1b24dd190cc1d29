package com.telmetix.app

import com.google.gson.JsonObject

// Maps a lazy-list index to the content type of the item at that index.
class ItemContentTypeLambda3(
    private val contentType: (JsonObject) -> Any?,
    private val items: List<JsonObject>
) : (Int) -> Any? {
    /**
     * The index must refer to this same items list, or get throws.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
