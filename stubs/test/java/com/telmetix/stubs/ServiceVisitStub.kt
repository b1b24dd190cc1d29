/*
 * Part of the server stand-in (see StubServer): the service settings (api/v1/service/settings), kept as
 * the one record seeded under that path in stubs/data.json: the form with a fresh token, a save that
 * writes the sent values into its fields when the row version it sent is the current one (and raises
 * it; an empty required value, a branch not offered or a malformed address name is refused with each field's problem), and a field data-download code, valid for 15 minutes, for the user or data kind sent. Field staff's
 * locations (api/v1/service/branch-locations/...) from the location sessions and points stored under
 * api/v1/service/location: each person's last point, a day's points (Istanbul day) and that day as CSV.
 * The service calendar (api/v1/service/calendar) of a day or month from the planned tickets (Istanbul time),
 * and its changes: plan (new day, time, one of the seeded service personnel, with the person's user), cancel, and a person's route order of a day, each refused
 * when a ticket's row version is not the current one. The service SMS templates (api/v1/service/sms-templates,
 * one record: a save checks each template's placeholders and answers the form with previews of the newest planned ticket) and the SMS log
 * (api/v1/service/sms-log); a resend (api/v1/service/tickets/{id}/sms-retry) queues a new attempt of the entry.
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

    private const val CALENDAR = "api/v1/service/calendar"

    private const val TEMPLATES = "api/v1/service/sms-templates"

    private const val SMS_LOG = "api/v1/service/sms-log"

    // The placeholders each template must hold: {Kod} the code, {FisNo} service messages, {Tarih} the visit plan too.
    private fun required(key: String) = when (key) {
        "verification" -> listOf("{Kod}")
        "visitPlanned" -> listOf("{FisNo}", "{Tarih}")
        else -> listOf("{FisNo}")
    }

    private fun templates(method: String, input: JsonObject, form: JsonObject, settings: JsonObject, tickets: List<JsonObject>): Pair<Int, JsonElement> {
        val fields = form.getAsJsonArray("fields").map { it.asJsonObject }
        val sent = input.getAsJsonObject("input") ?: JsonObject()
        val values = sent.getAsJsonObject("templates") ?: JsonObject()
        if (method == "POST") {
            if (sent.text("rowVersion") != form.text("rowVersion")) return 409 to JsonObject().apply { addProperty("message", "Şablonlar başka bir oturumda değişti; formu yenileyin.") }
            if (fields.any { field -> values.has(field.text("key")) && values.text(field.text("key")).isNotBlank() && required(field.text("key")).any { it !in values.text(field.text("key")) } })
                return 400 to JsonObject().apply { addProperty("message", "Doğrulamada {Kod}, servis mesajlarında {FisNo}, ziyaret planında ayrıca {Tarih} zorunludur.") }
            if (input.get("preview")?.asBoolean != true) {
                fields.filter { values.has(it.text("key")) }.forEach { it.addProperty("value", values.text(it.text("key"))) }
                form.addProperty("rowVersion", ((form.text("rowVersion").toIntOrNull() ?: 0) + 1).toString())
            }
        }
        val company = settings.getAsJsonArray("sections").flatMap { it.asJsonObject.getAsJsonArray("fields") }.map { it.asJsonObject }.find { it.text("key") == "serviceName" }?.text("value").orEmpty()
        // The previews fill the sent templates (a preview stores none) with the newest planned ticket's number and visit time (Istanbul), with a fresh code.
        val ticket = tickets.lastOrNull { it.text("plannedAtUtc").isNotEmpty() && it.text("isDeleted") != "true" }
        val day = ticket?.let { localPlan(it)?.format(java.time.format.DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")) }.orEmpty()
        val code = Random.nextInt(100_000, 1_000_000).toString()
        return 200 to form.deepCopy().apply {
            addProperty("token", UUID.randomUUID().toString())
            addProperty("missingSettings", company.isEmpty())
            getAsJsonArray("fields").forEach { field ->
                val text = field.asJsonObject.text("key").takeIf { values.has(it) }?.let { values.text(it) } ?: field.asJsonObject.text("value")
                field.asJsonObject.addProperty("preview", text.replace("{Kod}", code).replace("{FisNo}", ticket?.text("code").orEmpty()).replace("{Tarih}", day).replace("{Firma}", company))
            }
        }
    }

    // A resend queues a new attempt of the ticket's last failed message; the earlier attempt can no longer be sent again.
    private fun retry(ticket: String, input: JsonObject, log: MutableList<JsonObject>): Pair<Int, JsonElement> {
        val last = log.filter { it.text("ticketId") == ticket && it.get("canRetry")?.asBoolean == true }
            .find { input.text("attemptId").isEmpty() || it.text("attemptId") == input.text("attemptId") }
            ?: return 409 to JsonObject().apply { addProperty("message", "Bu mesaj yeniden gönderilemez.") }
        last.addProperty("canRetry", false)
        log.add(last.deepCopy().apply {
            addProperty("attemptId", (log.maxOf { it.get("attemptId")?.asLong ?: 0L }) + 1)
            addProperty("createdAt", OffsetDateTime.now(ZoneOffset.UTC).withNano(0).toString())
            addProperty("state", "Sırada"); addProperty("requiresConfirmation", false)
        })
        return 200 to JsonObject().apply { addProperty("message", "SMS yeniden sıraya alındı.") }
    }

    private val zone = java.time.ZoneId.of("Europe/Istanbul")

    // The stand-in's service kinds and ticket states, as the calendar names them.
    private val kinds = listOf("1" to "Arıza", "2" to "Kurulum", "3" to "Bakım")
    private val states = mapOf("1" to "Yeni", "2" to "Planlandı", "3" to "İşlemde", "4" to "Tamamlandı", "5" to "İptal")

    fun handles(path: String) = path == SETTINGS || path == "$SETTINGS/download-code" || path.startsWith(LOCATIONS) ||
        path == CALENDAR || (path.startsWith("$CALENDAR/") && !path.endsWith("/correct")) ||
        path == TEMPLATES || path == SMS_LOG || path.matches(Regex("api/v1/service/tickets/\\d+/sms-retry"))

    fun answer(method: String, path: String, query: Map<String, String?>, body: JsonElement, rows: (String) -> MutableList<JsonObject>): Pair<Int, JsonElement> = when {
        path.startsWith(LOCATIONS) -> 200 to locations(path.removePrefix(LOCATIONS), query, rows)
        path.startsWith(CALENDAR) -> calendar(method, path, query, body as? JsonObject ?: JsonObject(), rows("api/v1/service/tickets"), rows("api/v1/service/personnel"))
        path == TEMPLATES -> templates(method, body as? JsonObject ?: JsonObject(), rows(TEMPLATES).first(), rows(SETTINGS).first(), rows("api/v1/service/tickets"))
        path == SMS_LOG -> 200 to JsonArray().apply { rows(SMS_LOG).sortedByDescending { it.text("createdAt") }.forEach { add(it) } }
        path.endsWith("/sms-retry") -> retry(path.split('/')[4], body as? JsonObject ?: JsonObject(), rows(SMS_LOG))
        else -> settings(method, path, body, rows)
    }

    private fun localPlan(ticket: JsonObject) = ticket.text("plannedAtUtc").takeIf { it.isNotEmpty() }?.let { OffsetDateTime.parse(it).atZoneSameInstant(zone) }

    private fun calendar(method: String, path: String, query: Map<String, String?>, input: JsonObject, tickets: MutableList<JsonObject>, people: List<JsonObject>): Pair<Int, JsonElement> {
        val live = tickets.filter { it.get("isDeleted")?.asBoolean != true }
        fun refused() = 409 to JsonObject().apply { addProperty("message", "Kayıt başka bir oturumda değişti; takvimi yenileyin.") }
        fun bump(ticket: JsonObject) = ticket.addProperty("rowVersion", ((ticket.text("rowVersion").toIntOrNull() ?: 0) + 1).toString())
        fun done(message: String) = 200 to JsonObject().apply { addProperty("message", message) }
        if (method == "POST" && path == "$CALENDAR/reorder") {
            val ids = input.getAsJsonArray("ticketIds")?.map { it.asString }.orEmpty()
            val versions = input.getAsJsonArray("rowVersions")?.map { if (it.isJsonNull) "" else it.asString }.orEmpty()
            val chosen = ids.map { id -> live.find { it.text("id") == id } ?: return refused() }
            if (chosen.zip(versions).any { (ticket, version) -> ticket.text("rowVersion") != version }) return refused()
            chosen.forEachIndexed { index, ticket -> ticket.addProperty("routeOrder", index + 1); bump(ticket) }
            return done("Rota sırası kaydedildi.")
        }
        if (method == "POST") {
            val parts = path.split('/')
            val ticket = live.find { it.text("id") == parts.getOrNull(4) } ?: return 404 to JsonObject().apply { addProperty("message", "Servis kaydı bulunamadı.") }
            if (input.text("rowVersion") != ticket.text("rowVersion")) return refused()
            return when (parts.getOrNull(5)) {
                "plan" -> {
                    val time = java.time.LocalTime.parse(input.text("time").ifEmpty { "09:00" })
                    ticket.addProperty("plannedAtUtc", java.time.LocalDate.parse(input.text("day")).atTime(time).atZone(zone).toInstant().toString())
                    // The seeded service personnel: the ticket goes to the person and to the person's user, as an assignment.
                    people.find { it.text("id") == input.text("personnelId") }?.let { person -> with(ServiceStubs) { ticket.assignTo(person) } }
                    ticket.addProperty("planNote", input.text("note")); ticket.remove("routeOrder"); bump(ticket)
                    done("Servis planı kaydedildi.")
                }
                "cancel" -> {
                    ticket.remove("plannedAtUtc"); ticket.remove("routeOrder"); ticket.addProperty("planNote", input.text("note")); bump(ticket)
                    done("Servis planı iptal edildi.")
                }
                else -> 404 to JsonObject().apply { addProperty("message", "Takvim işlemi bulunamadı.") }
            }
        }
        val day = java.time.LocalDate.parse(query["day"] ?: java.time.LocalDate.now(zone).toString())
        val mode = query["mode"].orEmpty().ifEmpty { "month" }
        val personnel = query["personnel"]?.toLongOrNull()
        val days = if (mode == "day") listOf(day) else (1..day.lengthOfMonth()).map { day.withDayOfMonth(it) }
        val rows = live.filter { ticket ->
            val plan = localPlan(ticket)?.toLocalDate()
            plan != null && plan in days && (personnel == null || ticket.text("personnelId") == personnel.toString())
        }.sortedWith(compareBy({ localPlan(it) }, { it.get("routeOrder")?.asInt ?: 0 }))
        return 200 to JsonObject().apply {
            addProperty("token", UUID.randomUUID().toString())
            addProperty("day", day.toString()); addProperty("mode", mode); addProperty("personnel", personnel)
            add("dayKeys", JsonArray().apply { days.forEach { add(it.toString()) } })
            add("people", JsonArray().apply { people.forEach { add(choice(it.text("id"), it.text("name"))) } })
            add("kinds", JsonArray().apply { kinds.forEach { (value, label) -> add(choice(value, label)) } })
            addProperty("canManage", true)
            add("route", JsonArray().apply {
                if (mode == "day" && personnel != null) rows.sortedBy { it.get("routeOrder")?.asInt ?: Int.MAX_VALUE }.forEach { add(it.get("id")) }
            })
            add("rows", JsonArray().apply {
                rows.forEach { ticket ->
                    val plan = localPlan(ticket)!!
                    val asset = ticket.getAsJsonArray("customerAssets")?.firstOrNull()?.asJsonObject
                    val status = ticket.text("status")
                    add(JsonObject().apply {
                        listOf("id", "code", "customerName", "personnelName", "description", "contactPhone", "serviceAddress", "rowVersion").forEach { add(it, ticket.get(it)) }
                        add("assignedPersonnelId", ticket.get("personnelId"))
                        addProperty("date", plan.toLocalDate().toString()); addProperty("time", plan.toLocalTime().toString())
                        addProperty("status", states[status] ?: status)
                        val kind = ticket.text("kind").ifEmpty { "1" }
                        addProperty("kind", kinds.toMap()[kind] ?: kind); addProperty("workKind", kind.toIntOrNull() ?: 1)
                        addProperty("serialNumber", asset?.text("serialNumber")?.ifEmpty { null })
                        addProperty("assetCode", asset?.text("name")?.ifEmpty { null })
                        addProperty("routeOrder", ticket.get("routeOrder")?.asInt ?: 0)
                        addProperty("canPlan", status != "4" && status != "5"); addProperty("canCorrect", true)
                    })
                }
            })
        }
    }

    private fun choice(value: String, label: String) = JsonObject().apply { addProperty("value", value); addProperty("label", label) }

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
            problems(form, input).isNotEmpty() -> 400 to JsonObject().apply { addProperty("message", problems(form, input).joinToString("\n")) }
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

    // Each sent field's problem: a required value left empty, a branch that is not one of its choices, a malformed address name.
    private fun problems(form: JsonObject, input: JsonObject) = form.getAsJsonArray("sections").flatMap { it.asJsonObject.getAsJsonArray("fields") }.map { it.asJsonObject }
        .filter { input.has(it.text("key")) }.mapNotNull { field ->
            val (key, value) = field.text("key") to input.text(field.text("key")).trim()
            when {
                key == "branchId" && field.getAsJsonArray("choices").none { it.asJsonObject.text("value") == value } -> "Varsayılan şubeyi seçin."
                key in setOf("serviceName", "publicSlug", "publicRequestAddress") && value.isEmpty() -> "${field.text("label")} alanını doldurun."
                key == "publicSlug" && (value.length !in 3..80 || !Regex("[a-z0-9]+(-[a-z0-9]+)*").matches(value)) -> "Servis adresi adında 3–80 karakter, küçük harf, rakam ve tire kullanın."
                else -> null
            }
        }

    private fun JsonObject.text(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
}
