/*
 * Reads the field cash record and falls back to an empty JsonObject when the read throws or
 * returns null.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.SalesFieldStore

internal fun loadCashOrEmpty(
    base: String,
    scope: MobileSessionScope,
    permissions: Set<String>
): JsonObject = runCatching { SalesFieldStore.cash(base, scope, permissions) }.getOrNull() ?: JsonObject()
