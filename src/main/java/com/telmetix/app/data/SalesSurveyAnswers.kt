/*
 * Turns a survey definition and the user's raw text and choice inputs, both keyed by question key,
 * into a JSON array of answer objects. Each question's type decides how its input is checked and
 * which property is written. Optional questions left unanswered are omitted. Any invalid or
 * missing required input throws IllegalArgumentException with a message for the user.
 */
package com.telmetix.app.data

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal

object SalesSurveyAnswers {

    fun build(
        survey: JsonObject,
        texts: Map<String, String>,
        choices: Map<String, Set<String>>,
    ): JsonArray {
        val result = JsonArray()
        for (question in sRows(survey, "questions")) {
            val key = sText(question, "key")
            val text = (texts[key] ?: "").trim()
            // Sorting keeps the order of the choices array stable whatever the set's iteration
            // order.
            var selected = (choices[key] ?: emptySet()).sorted()
            val item = JsonObject().apply { addProperty("key", key) }
            var answered = true
            // 2 writes a number, 3 writes yesNo, 4 and 5 write choices, and any other type writes
            // free text.
            when (sId(question, "type")) {
                2L -> if (text.isNotEmpty()) {
                    // The pattern allows an optional minus and one dot or comma decimal part, so
                    // "3,5" is stored as 3.5.
                    require(text.matches(Regex("^-?[0-9]+(?:[.,][0-9]+)?$"))) {
                        sText(question, "text") + ": geçerli sayı girin."
                    }
                    item.addProperty("number", BigDecimal(text.replace(',', '.')))
                } else answered = false
                3L -> if (text.isNotEmpty()) {
                    // Only the exact strings "true" or "false" are accepted.
                    require(text in listOf("true", "false"))
                    item.addProperty("yesNo", text == "true")
                } else answered = false
                4L, 5L -> {
                    if (sId(question, "type") == 4L) {
                        // Type 4 takes its single selection from the text input, so any set given
                        // in choices is ignored.
                        selected = listOf(text).filter { it.isNotEmpty() }
                    }
                    val available = question.getAsJsonArray("choices")?.map { it.asString } ?: emptyList()
                    // If the question has no choices array, every selection fails this check.
                    selected.forEach { require(it in available) { "Geçerli seçenek seçin." } }
                    if (selected.isNotEmpty()) {
                        item.add("choices", JsonArray().also { values -> selected.forEach(values::add) })
                    } else answered = false
                }
                else -> if (text.isNotEmpty()) {
                    require(text.length <= 2000) { "Yanıt en fazla 2000 karakter olabilir." }
                    item.addProperty("text", text)
                } else answered = false
            }
            // This runs after the type checks, so malformed input reports its format error first.
            if (!answered && sBool(question, "required")) {
                throw IllegalArgumentException(sText(question, "text") + ": yanıt zorunludur.")
            }
            if (answered) result.add(item)
        }
        // This applies when the survey's target is required: all questions may be optional, yet at
        // least one answer is still needed.
        if (result.size() <= 0 && sBool(sObject(survey, "target"), "required")) {
            throw IllegalArgumentException("Zorunlu ankette en az bir soruyu yanıtlayın.")
        }
        return result
    }
}
