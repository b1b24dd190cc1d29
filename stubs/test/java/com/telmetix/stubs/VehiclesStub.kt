/*
 * Part of the server stand-in (see StubServer): vehicles (api/v1/business/vehicles): the list, a
 * vehicle's detail, its form (fuel types and drivers to pick from; the drivers are the stored sales
 * personnel) and the kilometre reset. Vehicles are kept as records of api/v1/business/vehicles; a
 * saved form creates or updates one, a reset sets its kilometres and keeps the reason.
 */
package com.telmetix.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

internal object VehiclesStub {
    private const val BASE = "api/v1/business/vehicles"
    private const val TOKEN = "vehicle-form"

    fun handles(path: String) = path == BASE || path.startsWith("$BASE/")

    fun answer(method: String, path: String, body: JsonElement, rows: (String) -> MutableList<JsonObject>, newId: () -> Long): Pair<Int, JsonElement> {
        val parts = path.removePrefix(BASE).split('/').filter { it.isNotEmpty() }
        val vehicles = rows(BASE)
        val vehicle = parts.getOrNull(0)?.let { id -> vehicles.find { it.text("id") == id } }
        val action = parts.lastOrNull()?.takeIf { it == "form" || it == "reset" }
        if (parts.isNotEmpty() && parts[0] != "form" && vehicle == null) return 404 to message("Araç bulunamadı.")
        if (method == "GET") return 200 to when {
            parts.isEmpty() -> JsonObject().apply { add("rows", JsonArray().apply { vehicles.forEach { add(view(it, rows)) } }) }
            action == "form" -> JsonObject().apply {
                addProperty("token", TOKEN)
                add("input", vehicle?.deepCopy()?.apply { add("kilometers", get("currentKilometers")) } ?: JsonObject().apply { addProperty("isActive", true) })
                add("fuelTypes", JsonArray().apply { rows("$BASE/fuel-types").forEach { add(it) } })
                add("drivers", JsonArray().apply { rows("api/v1/business/sales-field/personnel").forEach { add(it) } })
            }
            else -> JsonObject().apply {
                addProperty("token", TOKEN)
                add("vehicle", view(vehicle!!, rows))
                if (action == "reset") add("current", vehicle["currentKilometers"])
            }
        }
        val input = body as? JsonObject ?: JsonObject()
        val kilometers = input.text("kilometers").toBigDecimalOrNull()
        if (kilometers == null || kilometers.signum() < 0) return 400 to message("Kilometreyi kontrol edin.")
        val target = when (action) {
            "reset" -> vehicle!!.apply { addProperty("lastResetReason", input.text("reason")) }
            "form" -> {
                if (input.text("plate").isBlank()) return 400 to message("Plaka zorunludur.")
                (vehicle ?: JsonObject().apply { addProperty("id", newId()); vehicles.add(this) }).apply {
                    input.entrySet().filter { it.key !in setOf("id", "operationId", "kilometers") }.forEach { (key, value) -> add(key, value) }
                }
            }
            else -> return 404 to message("Kayıt bulunamadı.")
        }
        target.addProperty("currentKilometers", kilometers.toPlainString())
        target.addProperty("kilometersUpdatedAt", LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")))
        return 200 to JsonObject().apply { add("id", target["id"]) }
    }

    // A vehicle as the list and the detail show it: its driver's and fuel type's names, its status.
    private fun view(vehicle: JsonObject, rows: (String) -> MutableList<JsonObject>) = vehicle.deepCopy().apply {
        addProperty("driver", rows("api/v1/business/sales-field/personnel").find { it.text("value") == vehicle.text("driverId") }?.text("text") ?: "—")
        addProperty("fuelType", rows("$BASE/fuel-types").find { it.text("value") == vehicle.text("fuelTypeId") }?.text("text").orEmpty())
        addProperty("status", if (vehicle.text("isActive") == "false") "Pasif" else "Aktif")
    }

    private fun message(text: String) = JsonObject().apply { addProperty("message", text) }

    private fun JsonObject.text(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
}
