/*
 * Derives each row's list key from its productId field through long_.
 */
package com.telmetix.app

import com.google.gson.JsonObject

internal object MobileProductFlowProductIdKey : (JsonObject) -> Any? {
    override fun invoke(it: JsonObject): Any? = long_(it, "productId")
}
