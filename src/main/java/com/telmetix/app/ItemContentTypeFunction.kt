package com.telmetix.app

import com.google.gson.JsonObject

// Maps a lazy list index to the content type of the element at that index
private class ItemContentTypeFunction(
    private val contentType: (JsonObject) -> Any?,
    private val items: List<JsonObject>
) : (Int) -> Any? {
    /**
     * Indexes items directly, so an index past the end throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
