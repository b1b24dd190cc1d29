/*
 * Part of the server stand-in (see StubServer): the service settings (api/v1/service/settings), kept as
 * the one record seeded under that path in stubs/data.json: the form with a fresh token, a save that
 * writes the sent values into its fields when the row version it sent is the current one (and raises
 * it), and a field data-download code, valid for 15 minutes, for the user or data kind sent. Field staff's
 * locations (api/v1/service/branch-locations/...) from the location sessions and points stored under
 * api/v1/service/location: each person's last point, a day's points (Istanbul day) and that day as CSV.
 */
package com.telmetix.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.UUID
import kotlin.random.Random

object ServiceVisitStub {
    private const val SETTINGS = "api/v1/service/settings"

    private const val LOCATIONS = "api/v1/service/branch-locations/"

    fun handles(path: String) = path == SETTINGS || path == "$SETTINGS/download-code" || path.startsWith(LOCATIONS)

    fun answer(method: String, path: String, query: Map<String, String?>, body: JsonElement, rows: (String) -> MutableList<JsonObject>): Pair<Int, JsonElement> =
        if (path.startsWith(LOCATIONS)) 200 to locations(path.removePrefix(LOCATIONS), query, rows) else settings(method, path, body, rows)

    private fun locations(kind: String, query: Map<String, String?>, rows: (String) -> MutableList<JsonObject>): JsonElement {
        val sessions = rows("api/v1/service/location/sessions").filter { it.has("personnelId") }
        val points = rows("api/v1/service/location/points").mapNotNull { point -> sessions.find { it.text("id") == point.text("sessionId") }?.let { it to point } }
        fun pointOf(row: JsonObject) = JsonObject().apply { listOf("latitude", "longitude", "accuracyMeters", "capturedAtUtc").forEach { add(it, row.get(it)) } }
        if (kind == "current") return JsonObject().apply {
            addProperty("atUtc", OffsetDateTime.now(ZoneOffset.UTC).withNano(0).toString())
            add("people", JsonArray().also { people ->
                sessions.distinctBy { it.text("personnelId") }.forEach { person ->
                    val last = points.filter { it.first.text("personnelId") == person.text("personnelId") }.maxByOrNull { it.second.text("capturedAtUtc") }
                    people.add(JsonObject().apply {
                        add("personnelId", person.get("personnelId")); add("personnelName", person.get("personnelName"))
                        add("location", last?.let { JsonObject().apply { add("lastPoint", pointOf(it.second)) } })
                    })
                }
            })
        }
        val day = query["day"].orEmpty()
        val zone = java.time.ZoneId.of("Europe/Istanbul")
        val rowsOfDay = points.filter { (session, point) ->
            OffsetDateTime.parse(point.text("capturedAtUtc")).atZoneSameInstant(zone).toLocalDate().toString() == day &&
                (query["personnel"].isNullOrEmpty() || session.text("personnelId") == query["personnel"])
        }.sortedBy { it.second.text("capturedAtUtc") }
        if (kind == "report") return JsonObject().apply {
            addProperty("fileName", "konumlar-$day.csv")
            addProperty("text", (listOf("Personel;Zaman;Enlem;Boylam;Doğruluk (m)") + rowsOfDay.map { (session, point) ->
                listOf(session.text("personnelName"), point.text("capturedAtUtc"), point.text("latitude"), point.text("longitude"), point.text("accuracyMeters")).joinToString(";")
            }).joinToString("\n"))
        }
        return JsonObject().apply {
            addProperty("truncated", false)
            add("points", JsonArray().also { list ->
                rowsOfDay.forEach { (session, point) ->
                    list.add(JsonObject().apply {
                        add("personnelId", session.get("personnelId")); add("personnelName", session.get("personnelName"))
                        add("sessionId", session.get("id")); add("point", pointOf(point))
                    })
                }
            })
        }
    }

    private fun settings(method: String, path: String, body: JsonElement, rows: (String) -> MutableList<JsonObject>): Pair<Int, JsonElement> {
        val form = rows(SETTINGS).first()
        val input = body as? JsonObject ?: JsonObject()
        return when {
            method == "GET" -> 200 to form.deepCopy().apply { addProperty("token", UUID.randomUUID().toString()) }
            path.endsWith("/download-code") -> 200 to JsonObject().apply {
                val target = form.getAsJsonArray("downloadTargets").map { it.asJsonObject }.find { it.text("value") == input.text("targetUserId") }
                addProperty("name", target?.text("label") ?: input.text("dataType"))
                addProperty("code", "%02d-%02d %04d %d".format(Random.nextInt(100), Random.nextInt(100), Random.nextInt(10_000), Random.nextInt(10)))
                addProperty("expiresAtUtc", OffsetDateTime.now(ZoneOffset.UTC).plusMinutes(15).withNano(0).toString())
            }
            input.text("rowVersion") != form.text("rowVersion") -> 409 to JsonObject().apply { addProperty("message", "Ayarlar başka bir oturumda değişti; formu yenileyin.") }
            else -> {
                form.getAsJsonArray("sections").forEach { section ->
                    section.asJsonObject.getAsJsonArray("fields").map { it.asJsonObject }.filter { input.has(it.text("key")) }.forEach { field ->
                        field.addProperty("value", input.text(field.text("key")))
                    }
                }
                form.addProperty("rowVersion", ((form.text("rowVersion").toIntOrNull() ?: 0) + 1).toString())
                200 to JsonObject().apply { addProperty("message", "Servis ayarları kaydedildi.") }
            }
        }
    }

    private fun JsonObject.text(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
}
