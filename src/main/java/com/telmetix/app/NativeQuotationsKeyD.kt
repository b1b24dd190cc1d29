/*
 * Resolves an index to its JSON item and returns the non-null key computed for it.
 */
package com.telmetix.app

import com.google.gson.JsonObject

private class NativeQuotationsKeyD(
    private val key: (Any?) -> Any,
    private val items: List<JsonObject>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
