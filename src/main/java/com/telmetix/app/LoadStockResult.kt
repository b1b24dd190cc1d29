/*
 * Reads the field stock list and returns it as a Result, so any thrown failure is handed back
 * instead of propagated.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.SalesFieldStore

internal fun loadStockResult(
    base: String,
    scope: MobileSessionScope,
    permissions: Set<String>
): Result<List<JsonObject>> = runCatching {
    SalesFieldStore.stock(base, scope, permissions)
}
