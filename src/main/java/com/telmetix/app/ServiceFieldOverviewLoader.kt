/*
 * Reads cached work and history entries for a session from the field day store and returns them as
 * a pair. It returns null when there is no session, no cached bundle, or when any read fails.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

internal class ServiceFieldOverviewLoader(
    private val identity: MobileSessionScope?,
    private val base: String,
    private val permissions: Set<String>,
) : suspend (CoroutineScope) -> Pair<List<JsonObject>, List<JsonObject>>? {
    override suspend fun invoke(scope: CoroutineScope): Pair<List<JsonObject>, List<JsonObject>>? {
        val account = identity ?: return null
        return runCatching {
            val store = FieldDayStore.get()
            // Without a cached bundle there is nothing to read.
            store.bundle(base, account, permissions) ?: return null
            // A missing kind becomes an empty list. A value that is not an array of objects
            // throws, and the whole load then returns null.
            val work = store.readKind(base, account, permissions, "work")
                ?.asJsonArray
                ?.map { it.asJsonObject }
                .orEmpty()
            val history = store.readKind(base, account, permissions, "history")
                ?.asJsonArray
                ?.map { it.asJsonObject }
                .orEmpty()
            work to history
        }.getOrNull()
    }
}
