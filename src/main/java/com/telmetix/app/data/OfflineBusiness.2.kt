package com.telmetix.app.data

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Instant
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

/** Parses an ISO instant, falling back to an ISO offset date-time. */
fun businessInstant(value: String): Instant =
    runCatching { Instant.parse(value) }
        .getOrElse { OffsetDateTime.parse(value, DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant() }

/** Applies the commands not yet included in the packet onto a copy of its entries. */
fun businessViewPacket(packet: JsonObject, commands: List<JsonObject>): JsonObject {
    // Work on a copy so the caller's packet stays unchanged; all edits below go into this copy's
    // entries.
    val result = packet.deepCopy()
    val entries = result.getAsJsonObject("entries")
    // Commands listed in includedOperations are already reflected in the packet and are skipped.
    val included = packet.getAsJsonArray("includedOperations")?.map { it.asString }?.toSet().orEmpty()
    for (command in commands) {
        if (command.get("operationId").asString !in included) {
            val kind = command.get("kind").asString
            // Entity is the kind's prefix before the first dot, e.g. "customers.update" gives
            // "customers"; service-parts.create rows are filed under sales-orders.
            val entity = if (kind == "service-parts.create") "sales-orders" else kind.substringBefore('.')
            val localId = command.get("localId").asLong
            val previousLocalId = command.get("resourceId")?.takeIf { !it.isJsonNull }?.asLong
            // If resourceId matches exactly one command's localId and that command has a receipt
            // id, use it; otherwise keep resourceId.
            val previousServerId = previousLocalId?.let { previous ->
                commands.singleOrNull { it.get("localId").asLong == previous }?.getAsJsonObject("receipt")?.get("id")?.asLong
            } ?: previousLocalId
            val original = (previousLocalId?.let { entries.getAsJsonObject("$entity/$it") }
                ?: previousServerId?.let { entries.getAsJsonObject("$entity/$it") })?.getAsJsonObject("data")
            val data = when {
                // Create and update replace the whole data with the body; other kinds copy the
                // existing entry, and are skipped if none is found.
                kind.endsWith(".create") || kind.endsWith(".update") -> command.getAsJsonObject("body").deepCopy()
                original != null -> original.deepCopy()
                else -> continue
            }
            data.addProperty("id", localId)
            if (data.get("name")?.takeIf { !it.isJsonNull }?.asString.isNullOrBlank()) {
                val label = packet.getAsJsonArray("kinds")?.map { it.asJsonObject }?.firstOrNull { it.get("key").asString == kind }?.get("title")?.asString ?: "Cihaz kaydı"
                // Shows the negated local id, e.g. localId -3 gives "<title> · cihaz kaydı 3".
                data.addProperty("name", "$label · cihaz kaydı ${-localId}")
            }
            data.addProperty("rowVersion", "local:${command.get("operationId").asString}")
            entries.add("$entity/$localId", JsonObject().apply { add("data", data) })
            val currentEntry = entries.getAsJsonObject(entity) ?: JsonObject().also {
                it.add("data", JsonArray())
                entries.add(entity, it)
            }
            val rows = currentEntry.getAsJsonArray("data")
            // Drop rows under the old local id, the server id and this id, so the list keeps one
            // row per record; iterate backwards so removals don't shift pending indices.
            val obsoleteIds = listOfNotNull(previousLocalId, previousServerId, localId)
            for (index in rows.size() - 1 downTo 0) {
                if (rows.get(index).asJsonObject.get("id").asLong in obsoleteIds) rows.remove(index)
            }
            // Separate copy so the list row and the detail entry share no object.
            rows.add(data.deepCopy())
        }
    }
    return result
}
