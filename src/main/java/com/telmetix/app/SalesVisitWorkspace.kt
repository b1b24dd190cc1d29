/*
 * Decides which surveys apply to a customer visit and whether a survey is already answered for
 * that visit. applicableSurveys filters survey rows by targeted customer and by a date window
 * around the visit's start date in Istanbul time. surveyAnswered checks stored responses first,
 * then queued survey commands.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sId
import com.telmetix.app.data.sObject
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText
import java.time.Instant
import java.time.ZoneId

// Stage of the survey's target, falling back to 1 when missing or not positive.
fun surveyStage(survey: JsonObject): Long =
    sId(sObject(survey, "target"), "stage").takeIf { it > 0 } ?: 1L
fun applicableSurveys(
    data: JsonObject,
    customer: JsonObject,
    visit: JsonObject,
    enabled: Boolean,
): List<JsonObject> {
    if (!enabled) return emptyList()
    // Arrival time is preferred; the visit's own timestamp is used when arrival is blank.
    val startedAt = sText(visit, "arrivedAtUtc").ifBlank { sText(visit, "atUtc") }
    val startDate = runCatching {
        Instant.parse(startedAt).atZone(ZoneId.of("Europe/Istanbul")).toLocalDate().toString()
    }.getOrDefault(FieldDayStore.today())
    return sRows(data, "surveys").filter { survey ->
        val customerIds = sObject(survey, "target").getAsJsonArray("customerIds")
        // An absent or empty customer list targets every customer.
        val customerMatches = customerIds == null || customerIds.size() == 0 ||
            customerIds.any { it.asLong == sId(customer, "customerId") }
        val end = sText(survey, "endDate")
        // Dates compare as text; a blank end date leaves the window open-ended.
        customerMatches && sText(survey, "startDate") <= startDate &&
            (end.isBlank() || end >= startDate)
    }
}
fun surveyAnswered(
    survey: JsonObject,
    data: JsonObject,
    commands: List<JsonObject>,
    visit: String,
): Boolean {
    // A blank visit id never counts as answered.
    if (visit.isBlank()) return false
    return sRows(data, "surveyResponses").any {
        sId(it, "surveyId") == sId(survey, "id") && sText(it, "visitStartOperationId")
            .equals(visit, ignoreCase = true)
    } || commands.any {
        val body = sObject(it, "body")
        sText(it, "kind") == "survey" &&
            !sBool(it, "superseded") &&
            !sBool(it, "rejected") &&
            sId(body, "surveyId") == sId(survey, "id") &&
            sText(body, "visitStartOperationId").equals(visit, ignoreCase = true)
    }
}
