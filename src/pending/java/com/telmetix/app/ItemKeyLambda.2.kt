package com.telmetix.app

import com.google.gson.JsonObject

// Liste indeksini, o indeksteki öğenin anahtarına çevirir.
class ItemKeyLambda(
    private val key: (JsonObject) -> Any,
    private val items: List<JsonObject>
) : (Int) -> Any {
    /**
     * Index must lie within items, or the lookup throws IndexOutOfBounds.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
