/*
 * The server stand-in's answers for the administration screens whose shape the generic resource
 * does not give, computed from the records seeded in stubs/data.json and what the app sends:
 * audit records filtered by action and search, desktop devices and their revoke, users' mobile
 * device history grouped by day and user, and the SMS gateway pairing (a one-time code per pair).
 */
package com.telmetix.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.OffsetDateTime
import java.time.ZoneOffset

object AdminStubs {
    private const val AUDIT = "api/v1/administration/audit"
    private const val DESKTOP = "api/v1/administration/desktop-devices"
    private const val USER_DEVICES = "api/v1/administration/user-devices"
    private const val SMS = "api/v1/sms-integration"

    fun handles(path: String) = listOf(AUDIT, DESKTOP, USER_DEVICES, SMS).any { path == it || path.startsWith("$it/") }

    fun answer(method: String, path: String, query: Map<String, String?>, body: JsonElement, rows: (String) -> MutableList<JsonObject>, newId: () -> Long): JsonElement? = when {
        path == AUDIT -> JsonArray().apply {
            val action = query["action"].orEmpty()
            val search = query["search"].orEmpty().trim()
            rows(AUDIT).filter { record ->
                (action.isEmpty() || record.text("action") == action || action == "Mobile" && record.text("action").startsWith("Mobile")) &&
                    (search.isEmpty() || listOf("actorUserId", "branchId", "resourceType", "resourceId", "correlationId").any { record.text(it).contains(search, true) })
            }.forEach { record -> add(JsonObject().apply { add("id", record.get("id")); add("record", record) }) }
        }
        path.startsWith("$AUDIT/") -> rows(AUDIT).find { it.text("id") == path.substringAfterLast('/') }?.let { record -> JsonObject().apply { add("record", record) } }
        path == DESKTOP -> JsonObject().apply {
            addProperty("antiforgeryToken", "desktop-devices")
            add("items", JsonArray().apply { rows(DESKTOP).filterNot { it.get("revoked")?.asBoolean == true }.forEach { add(it) } })
        }
        path == "$DESKTOP/revoke" && method == "POST" -> {
            val sent = body as? JsonObject ?: JsonObject()
            rows(DESKTOP).find { device -> listOf("userId", "deviceId", "credentialId").all { device.text(it) == sent.text(it) } }
                ?.apply { addProperty("revoked", true) }
        }
        path == USER_DEVICES -> userDevices(rows(USER_DEVICES), query)
        path == SMS -> sms(rows(SMS))
        path == "$SMS/pair" && method == "POST" -> {
            val state = sms(rows(SMS))
            state.addProperty("phone", (body as? JsonObject)?.text("phone").orEmpty())
            state.addProperty("enabled", true)
            JsonObject().apply {
                addProperty("code", (newId() % 1_000_000).toString().padStart(6, '0'))
                addProperty("expiresAtUtc", OffsetDateTime.now(ZoneOffset.UTC).plusMinutes(10).toString())
            }
        }
        path == "$SMS/revoke" && method == "POST" -> {
            sms(rows(SMS)).apply { addProperty("enabled", false); addProperty("connected", false) }
            JsonObject().apply { addProperty("message", "Telefon bağlantısı iptal edildi.") }
        }
        else -> null
    }

    // One state per stand-in: the first stored row, made on the first read.
    private fun sms(rows: MutableList<JsonObject>): JsonObject = rows.firstOrNull() ?: JsonObject().apply {
        addProperty("token", "sms-integration")
        addProperty("phone", "")
        addProperty("enabled", false)
        addProperty("connected", false)
        addProperty("apkAvailable", false)
        addProperty("apkName", "")
    }.also { rows.add(it) }

    // Logins grouped by day and user, newest day first, 20 groups a page.
    private fun userDevices(logins: List<JsonObject>, query: Map<String, String?>): JsonObject {
        val from = query["from"].orEmpty()
        val to = query["to"].orEmpty()
        val search = query["search"].orEmpty().trim()
        val page = query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val groups = logins
            .filter { (from.isEmpty() || it.text("date") >= from) && (to.isEmpty() || it.text("date") <= to) }
            .filter { search.isEmpty() || listOf("fullName", "email", "deviceKey", "description").any { key -> it.text(key).contains(search, true) } }
            .groupBy { it.text("date") to it.text("userId") }
            .entries.sortedByDescending { it.key.first }
        return JsonObject().apply {
            addProperty("page", page)
            addProperty("hasMore", groups.size > page * 20)
            add("rows", JsonArray().apply {
                groups.drop((page - 1) * 20).take(20).forEach { (key, devices) ->
                    add(JsonObject().apply {
                        addProperty("date", key.first)
                        addProperty("userId", key.second.toLongOrNull() ?: 0)
                        addProperty("fullName", devices.first().text("fullName"))
                        addProperty("email", devices.first().text("email"))
                        add("devices", JsonArray().apply { devices.forEach { add(it) } })
                    })
                }
            })
        }
    }

    private fun JsonObject.text(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
}
