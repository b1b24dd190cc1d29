/*
 * Turns an item content-type function into a lookup by list index over a fixed JSON list.
 */
package com.telmetix.app

import com.google.gson.JsonObject

private class NativeQuotationsContentTypeC(
    private val contentType: (Any?) -> Any?,
    private val items: List<JsonObject>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The result may be null, as the function allows.
        return contentType(items[index])
    }
}
