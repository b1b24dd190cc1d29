/*
 * Part of the server stand-in (see StubServer): the sales field's management answers, whose shapes
 * differ from the generic resource: sales reps' cash accounts (ledger, hand-over, reversal), the
 * review of end-of-day stock counts, sales routes and field surveys. Rows live in the stand-in's records (seeded from
 * stubs/data.json); every answer is computed from them and from what the app sent.
 */
package com.telmetix.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

internal class SalesFieldStub(
    private val records: MutableMap<String, MutableList<JsonObject>>,
    private val newId: () -> Long,
) {
    /** The answer for a sales-field path, or null when the generic resource answers it. */
    fun answer(method: String, path: String, body: JsonElement, user: JsonObject, token: String? = null): Answer? {
        val parts = path.removePrefix(BASE).split('/')
        val input = body as? JsonObject ?: JsonObject()
        return when {
            parts[0] == "accounts" && parts.size == 1 && method == "GET" ->
                Answer(200, JsonObject().apply { add("accounts", array(rows("accounts").map(::accountSummary))) })
            parts[0] == "accounts" && parts.size >= 2 -> account(method, parts[1], parts.getOrNull(2), input)
            parts[0] == "counts" && parts.size == 1 && method == "GET" ->
                Answer(200, JsonObject().apply { add("rows", array(rows("counts").map { it.deepCopy().apply { remove("differences") } })) })
            parts[0] == "counts" && parts.size == 2 -> count(method, parts[1], input, user)
            parts[0] == "routes" -> route(method, parts.drop(1), input, token)
            parts[0] == "surveys" -> survey(method, parts.drop(1), input)
            else -> null
        }
    }

    private fun account(method: String, id: String, action: String?, input: JsonObject): Answer {
        val account = rows("accounts").find { it.text("accountId") == id } ?: return message(404, "Personel hesabı bulunamadı.")
        if (method == "GET") return Answer(200, JsonObject().apply {
            add("account", accountSummary(account))
            add("ledger", account.getAsJsonArray("ledger")?.deepCopy() ?: JsonArray())
            add("targets", array(rows("accounts").filter { it !== account }.map { target ->
                JsonObject().apply { addProperty("id", target.text("accountId")); addProperty("targetName", target.text("personnelName")) }
            }))
        })
        val amount = input.text("amount").toBigDecimalOrNull()
        return when (action) {
            "ledger" -> {
                if (amount == null || amount.signum() <= 0) return message(400, "Tutar sıfırdan büyük olmalıdır.")
                post(account, if (input.text("direction") == "credit") "Alacak" else "Borç", if (input.text("direction") == "credit") amount.negate() else amount, input)
            }
            "handover" -> {
                val target = rows("accounts").find { it.text("accountId") == input.text("targetAccountId") } ?: return message(400, "Hedef hesap bulunamadı.")
                if (amount == null || amount.signum() <= 0) return message(400, "Tutar sıfırdan büyük olmalıdır.")
                if (amount > balance(account)) return message(400, "Teslim tutarı nakit bakiyeyi aşamaz.")
                post(target, "Nakit teslim alındı", amount, input)
                post(account, "Nakit teslimi", amount.negate(), input)
            }
            "reverse" -> {
                val movement = account.getAsJsonArray("ledger")?.map { it.asJsonObject }?.find { it.text("id") == input.text("movementId") }
                    ?: return message(404, "Hareket bulunamadı.")
                if (movement.text("reversed") == "true") return message(400, "Hareket zaten geri alınmış.")
                movement.addProperty("reversed", true)
                post(account, "Ters kayıt", BigDecimal(movement.text("amount")).negate(), input)
            }
            else -> message(404, "İşlem bulunamadı.")
        }
    }

    internal fun post(account: JsonObject, type: String, amount: BigDecimal, input: JsonObject): Answer {
        val ledger = account.getAsJsonArray("ledger") ?: JsonArray().also { account.add("ledger", it) }
        ledger.add(JsonObject().apply {
            addProperty("id", newId())
            addProperty("entryType", type)
            addProperty("movementDate", input.text("movementDate").ifBlank { LocalDateTime.now().toLocalDate().toString() })
            addProperty("amount", amount.toPlainString())
            addProperty("description", input.text("description"))
        })
        account.addProperty("cashBalance", balance(account).add(amount).toPlainString())
        return Answer(200, JsonObject().apply { addProperty("message", "İşlem kaydedildi.") })
    }

    private fun count(method: String, id: String, input: JsonObject, user: JsonObject): Answer {
        val count = rows("counts").find { it.text("id") == id } ?: return message(404, "Sayım bulunamadı.")
        if (method == "GET") return Answer(200, count.deepCopy().apply {
            addProperty("can_decide", count.text("decision").isBlank())
            addProperty("token", "count-$id-${count.text("version")}")
        })
        if (input.text("version") != count.text("version")) return message(409, "Sayım başka bir kullanıcı tarafından değiştirildi.")
        if (input.text("note").isBlank()) return message(400, "Açıklama zorunludur.")
        val (status, text) = when (input.text("action")) {
            "approve" -> 2 to "Onaylandı"
            "reject" -> 3 to "Reddedildi"
            // Only an approved count's debt can be taken back.
            "reverse" -> if (count.text("status") == "2") 4 to "Geri alındı" else return message(400, "Yalnızca onaylanan sayım geri alınabilir.")
            else -> return message(400, "Geçersiz karar.")
        }
        count.addProperty("status", status)
        count.addProperty("status_text", text)
        count.addProperty("decision", input.text("action"))
        count.addProperty("note", input.text("note"))
        count.addProperty("reviewed_by_name", user.text("fullName"))
        count.addProperty("reviewed_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")))
        count.addProperty("version", (count.text("version").toLongOrNull() ?: 0) + 1)
        return Answer(200, JsonObject().apply { addProperty("message", "Sayım $text.") })
    }

    // Routes: the list, a route with its customers' plans, the form (new or existing) with its pickers, and the
    // save of a route (settings under the form's token, or its customers' plans).
    private fun route(method: String, rest: List<String>, input: JsonObject, token: String?): Answer {
        val routes = rows("routes")
        val route = (rest.firstOrNull() ?: token?.removePrefix("route-"))?.let { id -> routes.find { it.text("id") == id } }
        if (rest.isNotEmpty() && rest[0] != "form" && route == null) return message(404, "Satış rotası bulunamadı.")
        return when {
            method == "GET" && rest.isEmpty() -> Answer(200, JsonObject().apply {
                add("rows", array(routes.map { row ->
                    JsonObject().apply {
                        addProperty("title", row.text("name"))
                        addProperty("subtitle", listOf(personnel(row.text("personnelId")), vehicle(row.text("vehicleId"))).filter(String::isNotBlank).joinToString(" · ").ifBlank { "Personel atanmamış" })
                        addProperty("status", if (row.text("isActive") == "true") "Aktif" else "Pasif")
                        add("context", JsonObject().apply { addProperty("id", row.text("id")) })
                    }
                }))
            })
            method == "GET" && rest.lastOrNull() == "form" -> Answer(200, JsonObject().apply {
                addProperty("token", "route-${route?.text("id") ?: "new"}")
                add("personnel", array(rows("personnel")))
                add("vehicles", array(rows("vehicles")))
                add("customers", array(records.getOrPut("api/v1/business/customers") { mutableListOf() }.map { customer ->
                    JsonObject().apply { addProperty("value", customer.text("id")); addProperty("text", customer.text("name")) }
                }))
                route?.let { add("route", it.deepCopy()) }
                add("plans", array(plans(route).map { plan -> plan.deepCopy().apply { add("schedule", schedule(plan)) } }))
            })
            method == "GET" -> Answer(200, JsonObject().apply {
                add("route", route!!.deepCopy())
                add("rows", array(plans(route).map { plan ->
                    JsonObject().apply {
                        addProperty("title", plan.text("customerName"))
                        val orders = plan.getAsJsonArray("dayOrders")?.mapIndexedNotNull { day, order -> order.takeIf { it.isJsonPrimitive }?.let { "${DAYS[day]} (${it.asInt})" } }.orEmpty()
                        addProperty("subtitle", orders.joinToString(", ").ifBlank { "Gün seçilmedi" })
                        addProperty("cadence", "${plan.text("weeklyInterval").ifBlank { "1" }} haftada ${plan.text("visitsPerPeriod").ifBlank { "1" }}")
                        addProperty("status", if (plan.text("isActive") != "false") "Aktif" else "Pasif")
                        add("context", JsonObject().apply { addProperty("id", route.text("id")) })
                    }
                }))
            })
            method == "POST" && rest.getOrNull(1) == "customers" -> savePlans(route!!, input) ?: Answer(200, JsonObject().apply { addProperty("id", route.text("id")) })
            method == "POST" && input.text("name").isBlank() && rest.isEmpty() -> message(400, "Rota adı zorunludur.")
            method == "POST" -> {
                val target = route ?: JsonObject().also { it.addProperty("id", newId()); routes.add(it) }
                input.entrySet().filter { it.key != "plans" }.forEach { (key, value) -> target.add(if (key == "vehiclesId") "vehicleId" else key, value) }
                savePlans(target, input) ?: Answer(200, JsonObject().apply { addProperty("id", target.text("id")) })
            }
            else -> message(405, "İşlem desteklenmiyor.")
        }
    }

    // Surveys: the list with its route filter data, the editor form, and the save of a survey.
    private fun survey(method: String, rest: List<String>, input: JsonObject): Answer {
        val surveys = rows("surveys")
        val survey = rest.firstOrNull()?.let { id -> surveys.find { it.text("id") == id } }
        val routes = array(rows("routes").map { JsonObject().apply { addProperty("id", it.text("id")); addProperty("name", it.text("name")) } })
        return when {
            method == "GET" && rest.isEmpty() -> Answer(200, JsonObject().apply {
                add("rows", array(surveys.map { row -> row.deepCopy().apply { addProperty("routeName", rows("routes").find { it.text("id") == row.text("routeId") }?.text("name").orEmpty()); addProperty("responseCount", responses(row).size) } }))
                add("routes", routes)
            })
            method == "GET" && rest.lastOrNull() == "form" -> Answer(200, JsonObject().apply {
                addProperty("token", "survey-${survey?.text("id") ?: "new"}")
                add("routes", routes)
                survey?.let { add("survey", it.deepCopy().apply { addProperty("responseCount", responses(it).size) }) }
            })
            // The answers the reps sent from their visits, one response a visit.
            method == "GET" && rest.getOrNull(1) == "responses" && survey != null -> {
                val responses = responses(survey)
                if (rest.size == 2) return Answer(200, JsonObject().apply { add("rows", array(responses.map { response -> JsonObject().apply {
                    add("id", response["id"]); addProperty("customerName", customer(response)); addProperty("answeredAt", response.text("atUtc"))
                    addProperty("personnelName", response.text("personnelName"))
                } })) })
                val response = responses.find { it.text("id") == rest[2] } ?: return message(404, "Yanıt bulunamadı.")
                val questions = survey.getAsJsonArray("questions")?.map { it.asJsonObject }.orEmpty()
                Answer(200, JsonObject().apply {
                    addProperty("customerName", customer(response))
                    add("answers", array(response.getAsJsonArray("answers")?.map { it.asJsonObject }.orEmpty().map { answer ->
                        JsonObject().apply {
                            addProperty("question", questions.find { it.text("key") == answer.text("key") }?.text("text") ?: answer.text("key"))
                            addProperty("answer", answer["choices"]?.takeIf { it.isJsonArray }?.asJsonArray?.joinToString(", ") { it.asString }
                                ?: answer["yesNo"]?.let { if (it.asBoolean) "Evet" else "Hayır" } ?: answer.text("number").ifBlank { answer.text("text") })
                        }
                    }))
                })
            }
            method == "POST" && rest.lastOrNull() == "form" -> {
                val body = input.getAsJsonObject("survey") ?: return message(400, "Anket bilgisi eksik.")
                if (body.text("name").isBlank()) return message(400, "Anket adı zorunludur.")
                val target = survey ?: JsonObject().also { it.addProperty("id", newId()); surveys.add(it) }
                body.entrySet().forEach { (key, value) -> target.add(key, value) }
                target.addProperty("responseCount", target.text("responseCount").ifBlank { "0" })
                Answer(200, JsonObject().apply { addProperty("id", target.text("id")) })
            }
            else -> message(404, "Anket bulunamadı.")
        }
    }

    // Each sent plan replaces the stored plan of its customer, named from the stored customers; null when all are kept.
    private fun savePlans(route: JsonObject, input: JsonObject): Answer? {
        val stored = route.getAsJsonArray("plans") ?: JsonArray().also { route.add("plans", it) }
        input["plans"]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject }.orEmpty().forEach { plan ->
            val customer = records["api/v1/business/customers"]?.find { it.text("id") == plan.text("customerId") } ?: return message(400, "Müşteri bulunamadı.")
            stored.removeAll { it.asJsonObject.text("customerId") == plan.text("customerId") }
            stored.add(plan.deepCopy().apply {
                addProperty("customerName", customer.text("name")); addProperty("customerActive", customer.text("isActive") != "false")
                addProperty("rowVersion", newId().toString())
            })
        }
        return null
    }

    private fun plans(route: JsonObject?) = route?.getAsJsonArray("plans")?.map { it.asJsonObject }.orEmpty()

    // A plan's schedule as the route form reads it: the weekdays with an order, its interval and period.
    private fun schedule(plan: JsonObject) = JsonObject().apply {
        addProperty("weekdayMask", plan.getAsJsonArray("dayOrders")?.foldIndexed(0) { day, mask, order -> if (order.isJsonPrimitive) mask or (1 shl day) else mask } ?: 0)
        addProperty("interval", plan.text("weeklyInterval").toIntOrNull() ?: 1)
        addProperty("startDate", plan.text("startDate"))
        addProperty("period", plan.text("period").toIntOrNull() ?: 1)
        addProperty("visitsPerPeriod", plan.text("visitsPerPeriod").toIntOrNull() ?: 1)
    }

    private fun responses(survey: JsonObject) = records["api/v1/sales-field/documents"].orEmpty().filter { it.text("kind") == "surveys" && it.text("surveyId") == survey.text("id") }

    private fun customer(response: JsonObject) = records["api/v1/business/customers"]?.find { it.text("id") == response.text("customerId") }?.text("name").orEmpty()

    private fun personnel(id: String) = rows("personnel").find { it.text("value") == id }?.text("text").orEmpty()
    private fun vehicle(id: String) = rows("vehicles").find { it.text("value") == id }?.text("text").orEmpty()

    private fun accountSummary(account: JsonObject) = JsonObject().apply {
        listOf("accountId", "personnelName", "personnelCode", "cashBalance").forEach { add(it, account.get(it)) }
    }

    private fun balance(account: JsonObject) = account.text("cashBalance").toBigDecimalOrNull() ?: BigDecimal.ZERO

    private fun rows(kind: String) = records.getOrPut(BASE + kind) { mutableListOf() }

    private fun array(rows: List<JsonObject>) = JsonArray().apply { rows.forEach { add(it) } }

    private fun message(code: Int, text: String) = Answer(code, JsonObject().apply { addProperty("message", text) })

    private fun JsonObject.text(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()

    class Answer(val code: Int, val body: JsonObject)

    private companion object {
        const val BASE = "api/v1/business/sales-field/"
        val DAYS = listOf("Pazar", "Pazartesi", "Salı", "Çarşamba", "Perşembe", "Cuma", "Cumartesi")
    }
}
