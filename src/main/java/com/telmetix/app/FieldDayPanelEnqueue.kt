/*
 * Queues a location record in the FieldDayStore from a coroutine. The location map is turned into
 * a Gson JSON object and passed on with the base, scope, value and end flag.
 */
package com.telmetix.app

import com.google.gson.Gson
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.MobileSessionScope

import java.math.BigDecimal

import kotlinx.coroutines.CoroutineScope

internal class FieldDayPanelEnqueue(
    private val store: FieldDayStore?,
    private val base: String,
    private val scope: MobileSessionScope,
    private val value: BigDecimal,
    private val location: Map<String, Any?>,
    private val end: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // Throws IllegalStateException when no store was given.
        val s = store ?: error("Required value was null.")
        val json = Gson().toJsonTree(location).asJsonObject
        s.enqueue(base, scope, value, json, end)
    }
}
