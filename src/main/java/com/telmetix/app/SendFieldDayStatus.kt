/*
 * Hands a status JSON object to the store's status method together with the base and session
 * scope.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.MobileSessionScope

fun sendFieldDayStatus(
    store: FieldDayStore,
    base: String,
    scope: MobileSessionScope,
    status: JsonObject
) {
    store.status(base, scope, status)
}
