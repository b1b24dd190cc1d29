package com.telmetix.app

import com.google.gson.JsonObject

// Liste indeksini, o indeksteki öğenin içerik tipine çevirir.
class ItemContentTypeLambda(
    private val contentType: (JsonObject) -> Any?,
    private val items: List<JsonObject>
) : (Int) -> Any? {
    /**
     * Unlike ItemKeyLambda, the result is nullable, so null content types pass through.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
