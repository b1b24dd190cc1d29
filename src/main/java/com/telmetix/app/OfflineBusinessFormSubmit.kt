/*
 * Runs the save action of an offline business form. It checks the fields, sets where focus should
 * go and raises an attempt counter, then builds a copy of the body with the operation id. It
 * rejects an expired packet or a missing row version, adds product snapshots when a total applies,
 * and passes the result to save. Any exception puts its message in error and leaves saved false,
 * and once saved is true later calls do nothing.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.BusinessTotals
import com.telmetix.app.data.businessInstant
import java.time.Instant

internal class OfflineBusinessFormSubmit(
    private val fields: List<JsonObject>,
    private val existing: Boolean,
    private val packet: JsonObject,
    private val kind: JsonObject,
    private val ticket: Long?,
    private val save: (JsonObject, Long?) -> Unit,
    private val saved: MutableState<Boolean>,
    private val body: MutableState<JsonObject>,
    private val resource: MutableState<Long?>,
    private val focusKey: MutableState<String?>,
    private val attempt: MutableState<Int>,
    private val error: MutableState<String?>,
    private val operation: String
) : () -> Unit {

    override fun invoke() {
        if (saved.value) return
        try {
            val firstInvalidField = fields.firstOrNull {
                BusinessFormRules.fieldError(it, body.value) != null
            }
            // On an existing-record form, a missing record selection takes focus before any field
            // error.
            val invalidFocus = when {
                existing && resource.value == null -> "record"
                firstInvalidField != null -> firstInvalidField.get("key")?.asString
                else -> null
            }
            focusKey.value = invalidFocus
            // attempt grows on every try, even a failing one, so a repeated focus on the same key
            // still changes state.
            attempt.value = attempt.value + 1
            error.value = null
            if (existing && resource.value == null) {
                throw IllegalArgumentException("Kayıt seçin.")
            }
            firstInvalidField?.let {
                throw IllegalArgumentException(
                    BusinessFormRules.fieldError(it, body.value)
                )
            }

            val form = body.value.deepCopy()
            form.addProperty("operationId", operation)

            val expiresAt = packet.get("expiresAtUtc").asString
            // The packet must expire strictly after now, so an equal time counts as expired.
            if (!businessInstant(expiresAt).isAfter(Instant.now())) {
                throw IllegalStateException(
                    "Veri paketinin süresi doldu; yeniden veri alın."
                )
            }
            BusinessFormRules.validate(fields, form)
            if (kind.get("existing")?.asBoolean == true &&
                (resource.value == null || !form.has("rowVersion"))
            ) {
                throw IllegalStateException(
                    "Kayıt sürümü eksik; verileri yeniden alın."
                )
            }

            // Only when a total can be computed does the form lose each line's vatRate and gain
            // snapshots from the packet. The form must then hold a lines array, or the call throws
            // and its message goes to error.
            if (BusinessTotals.total(packet, kind.get("key").asString, form) != null) {
                form.getAsJsonArray("lines").forEach {
                    it.asJsonObject.remove("vatRate")
                }
                form.add("offlineProductSnapshots", BusinessTotals.snapshots(packet, form))
            }
            ticket?.let { form.addProperty("sourceServiceTicketId", it) }
            save(form, resource.value)
            saved.value = true
        } catch (exception: Exception) {
            error.value = exception.message
        }
    }
}
