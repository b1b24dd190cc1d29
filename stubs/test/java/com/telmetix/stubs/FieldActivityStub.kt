/*
 * Part of the server stand-in (see StubServer): the field activity report of the sales or service
 * team (api/v1/field-activity/{kind}) and its map (.../map). Each person's day is a record of
 * api/v1/field-activity/{kind} (with its "day" and "team"), each located event one of
 * api/v1/field-activity/{kind}/pins. With no day asked, the latest day that has records is answered.
 */
package com.telmetix.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject

internal object FieldActivityStub {
    fun handles(path: String) = path.matches(Regex("api/v1/field-activity/(sales|service)(/map)?"))

    fun answer(path: String, query: Map<String, String?>, rows: (String) -> MutableList<JsonObject>): JsonObject {
        val base = path.removeSuffix("/map")
        val people = rows(base)
        val pins = rows("$base/pins")
        val day = query["day"]?.takeIf { it.isNotBlank() } ?: (people + pins).maxOfOrNull { it.text("day") } ?: java.time.LocalDate.now().toString()
        val ofDay = people.filter { it.text("day") == day }
        val options = JsonArray().apply {
            ofDay.forEach { row -> add(JsonObject().apply { addProperty("id", row.get("id").asLong); addProperty("name", row.text("name")) }) }
        }
        return JsonObject().apply {
            addProperty("day", day)
            if (path.endsWith("/map")) {
                val located = pins.filter { it.text("day") == day }
                add("people", options)
                add("pins", JsonArray().apply { located.forEach { add(it) } })
                add("tracks", JsonArray().apply {
                    located.filter { it.text("kind") == "tracking" }.sortedBy { it.text("atUtc") }.groupBy { it.get("personnelId").asLong }.forEach { (person, points) ->
                        add(JsonObject().apply {
                            addProperty("personnelId", person)
                            add("coordinates", JsonArray().apply {
                                points.forEach { point -> add(JsonObject().apply { add("latitude", point.get("latitude")); add("longitude", point.get("longitude")) }) }
                            })
                        })
                    }
                })
            } else {
                add("rows", JsonArray().apply { ofDay.forEach { add(it) } })
                add("personnelOptions", options)
                add("summaries", JsonArray().apply {
                    ofDay.groupBy { it.text("team") }.forEach { (team, members) ->
                        add(JsonObject().apply {
                            addProperty("name", team)
                            addProperty("planned", members.sumOf { it.get("planned").asInt })
                            addProperty("completed", members.sumOf { it.get("completed").asInt })
                            addProperty("tracking", members.count { member -> pins.any { it.text("day") == day && it.text("kind") == "tracking" && it.text("personnelId") == member.text("id") } })
                            addProperty("closed", members.count { it.text("status") == "2" })
                        })
                    }
                })
            }
        }
    }

    private fun JsonObject.text(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
}
