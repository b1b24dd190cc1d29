/*
 * Stores diagnostic events as one JSON array per key through the supplied read and write
 * functions, and rewrites the whole array on each change.
 */
package com.telmetix.app.data

import com.google.gson.Gson
import java.util.UUID

class MobileDiagnosticQueue(
    private val read: (String) -> String?,
    private val write: (String, String) -> Unit,
) {
    private val gson = Gson()

    @Synchronized
    fun list(key: String): List<MobileDiagnosticEvent> =
        read(key)?.let { gson.fromJson(it, Array<MobileDiagnosticEvent>::class.java).toList() }.orEmpty()

    @Synchronized
    fun add(key: String, event: MobileDiagnosticEvent) {
        var current = list(key)
        // With 1000 stored, dropping two and adding the marker leaves 999, so appending the new
        // event brings the count back to 1000.
        if (current.size >= 1000) {
            // Full queue: drop the two oldest entries and record an overflow marker in their place
            current = current.drop(2) + event.copy(
                eventId = UUID.randomUUID().toString(),
                eventType = "QUEUE_OVERFLOW",
            )
        }
        write(key, gson.toJson(current + event))
    }

    @Synchronized
    fun acknowledge(key: String, ids: Set<String>) {
        // Ids that match no stored event are ignored.
        write(key, gson.toJson(list(key).filterNot { it.eventId in ids }))
    }
}
