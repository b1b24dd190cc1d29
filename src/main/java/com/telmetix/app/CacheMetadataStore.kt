package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.MobileSessionScope
import java.time.Duration
import java.time.Instant

/**
 * When each cached data set was last taken from the server, and how many rows it held; kept with
 * the field day records of the account.
 */
object CacheMetadataStore {
    const val FIELD_DATA = "field-data"

    class Entry(val savedAt: Instant, val count: Int?)

    fun recordSuccess(base: String, scope: MobileSessionScope, kind: String, count: Int?) {
        FieldDayStore.get().business(base, scope, "cache-metadata-$kind", JsonObject().apply {
            addProperty("savedAtUtc", Instant.now().toString())
            count?.let { addProperty("count", it) }
        })
    }

    fun current(base: String, scope: MobileSessionScope, kind: String): Entry? = runCatching {
        FieldDayStore.get().business(base, scope, "cache-metadata-$kind")?.let {
            Entry(Instant.parse(it["savedAtUtc"].asString), it["count"]?.asInt)
        }
    }.getOrNull()

    /** The age of the cache in words, e.g. "3 saat önce alınan". */
    fun label(entry: Entry?, now: Instant = Instant.now()): String {
        val minutes = entry?.let { Duration.between(it.savedAt, now).toMinutes() } ?: return "tarihi bilinmeyen"
        return when {
            minutes < 1 -> "az önce alınan"
            minutes < 60 -> "$minutes dakika önce alınan"
            minutes < 24 * 60 -> "${minutes / 60} saat önce alınan"
            else -> "${minutes / (24 * 60)} gün önce alınan"
        }
    }
}
