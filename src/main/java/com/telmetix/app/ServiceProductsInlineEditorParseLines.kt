/*
 * Rebuilds the line list from the saver's JSON by parsing it as an array and converting that array
 * to a List.
 */
package com.telmetix.app

import com.google.gson.Gson

/** Kaydedilmiş JSON'dan satırları geri yükler. */
internal object ServiceProductsInlineEditorParseLines : (String) -> List<DocumentLineState> {
    override fun invoke(it: String): List<DocumentLineState> {
        return Gson().fromJson(it, Array<DocumentLineState>::class.java).toList()
    }
}
