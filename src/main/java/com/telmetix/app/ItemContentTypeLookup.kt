package com.telmetix.app

import com.google.gson.JsonObject

internal class ItemContentTypeLookup(
    private val contentType: (JsonObject) -> Any?,
    private val items: List<JsonObject>,
) : (Int) -> Any? {
    /**
     * Maps a list position to its content type; an index outside items throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
