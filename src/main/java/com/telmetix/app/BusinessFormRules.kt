/*
 * Validates and normalizes form bodies held as Gson JsonObjects against field definitions that
 * carry a key, type and label, plus optional default, required and nested field lists. validate
 * changes the body in place: it fills defaults, drops blank optional keys, turns numeric and
 * boolean text into JSON numbers and booleans, and recurses into line rows. fieldError checks one
 * field on a deep copy through validate, then applies per-key business rules, and returns the
 * first failure's message or null. editable copies alternate keys into missing expected ones and
 * returns the same body.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import java.math.BigDecimal
import java.time.LocalDate

internal object BusinessFormRules {
    /**
     * Works on a copy, so the caller's value keeps its raw text; the rules below read either that
     * raw value or the normalized copy. Any exception, not only IllegalArgumentException, stops
     * the check, and its message becomes the result.
     */
    fun fieldError(field: JsonObject, value: JsonObject): String? = runCatching {
        val body = value.deepCopy()
        validate(listOf(field), body)
        val key = field.get("key").asString
        // Reads the raw text, so a missing or non-integer entry becomes 0 and fails; "12" passes,
        // "12.5" does not.
        if (key == "marketWarrantyMonths" && (value.get(key)?.asString?.toIntOrNull() ?: 0) !in 1..120) {
            throw IllegalArgumentException("Garanti süresini 1 ile 120 arasında tam ay olarak girin.")
        }
        // Bounds are inclusive: 0.001 and 10000 pass, 0.0009 fails. An absent optional dimension
        // is skipped.
        if (key in setOf("shippingLengthCm", "shippingWidthCm", "shippingHeightCm", "shippingWeightKg")) {
            body.get(key)?.asBigDecimal?.let { number ->
                if (number < BigDecimal("0.001") || number > BigDecimal("10000")) {
                    throw IllegalArgumentException("Kargo ölçüleri ve ağırlığı 0,001 ile 10.000 arasında olmalıdır.")
                }
            }
        }
        // Dates compare as ISO text, where string order matches calendar order; if either side is
        // empty, the check is skipped.
        if (key == "newProductTo") {
            val from = value.get("newProductFrom")?.takeUnless { it.isJsonNull }?.asString.orEmpty()
            val to = body.get(key)?.asString.orEmpty()
            if (from.isNotEmpty() && to.isNotEmpty() && from > to) {
                throw IllegalArgumentException("Bitiş tarihi başlangıç tarihinden önce olamaz.")
            }
        }
        // An absent value gives null, which is not 1, so this field must be present and above
        // zero.
        if (key == "criticalStockThreshold" && body.get("criticalStockThreshold")?.asBigDecimal?.signum() != 1) {
            throw IllegalArgumentException("Kritik stok adedi sıfırdan büyük olmalı.")
        }
        if (key == "seriesRows") {
            // Beklenen toplam adet alan tanımından gelir.
            val expectedTotal = field.get("expectedQuantity")?.asBigDecimal ?: throw IllegalArgumentException("Üst birimle satış için bağlı bir üst ölçü birimi seçin.")
            // Rows and their quantities come from the normalized copy, while the count and integer
            // check reads the raw text with commas turned into dots.
            val rows = body.getAsJsonArray(key).map { it.asJsonObject }
            if (rows.map { it.get("sizeDefinitionId").asLong }.distinct().size != rows.size) {
                throw IllegalArgumentException("Aynı ebat seride birden fazla kez kullanılamaz.")
            }
            val quantities = rows.map { it.get("quantity").asBigDecimal }
            val displayedQuantities = value.getAsJsonArray(key).map { BigDecimal(it.asJsonObject.get("quantity").asString.replace(',', '.')) }
            // With an expected total of 12, rows of 5 and 7 pass here and below; 2.5 fails as a
            // non-integer.
            if (quantities.size > 100 || displayedQuantities.any { number -> number.signum() <= 0 || number > BigDecimal.valueOf(999_999_999) || number.stripTrailingZeros().scale() > 0 }) {
                throw IllegalArgumentException("Seriye en fazla 100 ebat ekleyin ve adetleri pozitif tam sayı olarak girin.")
            }
            // compareTo ignores scale, so a sum of 12.00 matches 12, while rows of 5 and 6 fail.
            if (quantities.fold(BigDecimal.ZERO, BigDecimal::add).compareTo(expectedTotal) != 0) {
                throw IllegalArgumentException("Ebat adetleri toplamı ${expectedTotal.stripTrailingZeros().toPlainString()} olmalıdır.")
            }
        }
        null
    }.getOrElse { it.message }

    /** Eksik numara ve fiyat alanlarını karşılık gelen alanlardan doldurur. */
    fun editable(body: JsonObject): JsonObject {
        // Existing keys always win, and deepCopy keeps the added element separate from its source.
        if (!body.has("autoGenerateNumber")) body.get("autoNumberRequested")?.let { body.add("autoGenerateNumber", it.deepCopy()) }
        body.getAsJsonArray("lines")?.forEach { lineElement ->
            val line = lineElement.asJsonObject
            if (!line.has("manualUnitPrice")) line.get("conditionPrice")?.let { line.add("manualUnitPrice", it.deepCopy()) }
            if (!line.has("unitPrice")) line.get("enteredUnitPrice")?.let { line.add("unitPrice", it.deepCopy()) }
        }
        return body
    }

    /**
     * Processes fields in order and stops at the first failure; because the body changes in place,
     * earlier fields stay normalized even when a later one throws.
     */
    fun validate(fields: List<JsonObject>, body: JsonObject) {
        fields.forEach { field ->
            val key = field.get("key").asString
            val type = field.get("type").asString
            val label = field.get("label").asString
            if (!body.has(key)) {
                // A date field with no default gets today's ISO date.
                val defaultValue = field.get("default")?.takeUnless { it.isJsonNull }?.asString ?: if (type == "date") LocalDate.now().toString() else null
                if (defaultValue != null) body.addProperty(key, defaultValue)
            }
            val element = body.get(key)
            // Only a primitive with blank text counts as blank; objects and arrays pass through to
            // the type checks.
            val blank = element?.takeUnless { it.isJsonNull }?.isJsonPrimitive == true && element.asString.isBlank()
            if (element == null || element.isJsonNull || blank) {
                if (field.get("required")?.asBoolean == true) throw IllegalArgumentException("$label gerekli.") else body.remove(key)
                return@forEach
            }
            when (type) {
                "int", "choice" -> {
                    val parsed = element.asString.toLongOrNull()
                    // choice rejects 0 and int rejects negatives, so "0" for a choice asks the
                    // user to pick one.
                    if (parsed == null || if (type == "choice") parsed == 0L else parsed < 0) throw IllegalArgumentException(if (type == "choice") "$label seçin." else "$label için geçerli bir tam sayı girin.")
                    body.addProperty(key, parsed)
                }
                "decimal" -> {
                    val text = element.asString.replace(',', '.')
                    // Commas become dots first, so "1,5" reads as 1.5; a leading minus is accepted
                    // only for negativeStockFloor.
                    if (!Regex((if (key == "negativeStockFloor") "-?" else "") + "[0-9]+(\\.[0-9]{1,8})?").matches(text)) throw IllegalArgumentException("$label: geçerli sayı girin.")
                    val number = BigDecimal(text)
                    val maxScale = when (key) {
                        "standardCost", "manualUnitPrice", "unitPrice", "salesPrice", "unitPriceExcludingVat" -> 4
                        "exchangeRate" -> 8
                        "manualDiscountRate", "amount", "retainedBalanceTry", "manualDiscountAmount",
                        "vatRate", "discountRate", "countedBalanceTry",
                        "sourceAmount", "documentDiscountAmount" -> 2
                        else -> 6
                    }
                    // Trailing zeros do not count: "1.5000" for a two-place amount has scale 1 and
                    // passes.
                    if (number.stripTrailingZeros().scale() > maxScale) throw IllegalArgumentException("$label en fazla $maxScale ondalık basamak olabilir.")
                    if (number.abs() > BigDecimal("999999999999")) throw IllegalArgumentException("$label çok büyük.")
                    if (key in setOf("quantity", "sourceAmount", "amount", "exchangeRate") && number <= BigDecimal.ZERO) throw IllegalArgumentException("$label sıfırdan büyük olmalı.")
                    if (key in setOf("vatRate", "discountRate", "manualDiscountRate") && number > BigDecimal.valueOf(100)) throw IllegalArgumentException("$label en fazla 100 olabilir.")
                    body.addProperty(key, number)
                }
                "bool" -> body.addProperty(key, element.asString.toBooleanStrict())
                "date", "optionalDate" -> {
                    // The value is only checked and stays a string.
                    if (runCatching { LocalDate.parse(element.asString) }.isFailure) throw IllegalArgumentException("$label için geçerli bir tarih girin (YYYY-AA-GG).")
                }
                "lines" -> {
                    if (!element.isJsonArray || element.asJsonArray.size() !in 1..500) throw IllegalArgumentException("$label için 1 ile 500 arasında satır ekleyin.")
                    // Errors from nested rows get a 1-based prefix, so a failure in the third row
                    // reads "3. satır · " followed by the inner message.
                    element.asJsonArray.forEachIndexed { index, row ->
                        try { validate(field.getAsJsonArray("fields").map { it.asJsonObject }, row.asJsonObject) }
                        catch (error: IllegalArgumentException) { throw IllegalArgumentException("${index + 1}. satır · ${error.message}", error) }
                    }
                }
            }
        }
    }
}
