/*
 * Helpers for the return page's lines: a search match, the line key, and reads and writes of the
 * entered quantities. Those quantities live in one shared state that maps each line's id to its
 * raw text. quantityChange writes an entry and quantityOf parses it back with that line's decimal
 * precision, so both must use the same id key. The remaining values are fixed labels, empty-list
 * texts and the two spreadsheet MIME types (xlsx and xls).
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.SalesVisitPresentation
import com.telmetix.app.data.sId
import java.math.BigDecimal

// The return lines' keys, fields and quantity reads (SalesVisitReturnLines.kt, SalesVisitReturnSave.kt).

internal fun JsonObject.sfMatches(query: String, vararg fields: String): Boolean = sfMatches(this, query, *fields)
/**
 * This is the same id that quantityOf and quantityChange use as the map key, so entries keyed with
 * it line up with theirs.
 */
internal fun JsonObject.lineKey(): Long = sId("id")

/**
 * The entered text for this line, read with the line's own decimal precision; blank is zero.
 */
internal fun JsonObject.quantityOf(quantities: MutableState<Map<Long, String>>): BigDecimal? =
    SalesVisitPresentation.number(quantities.value[sId("id")].orEmpty(), sId("decimalPrecision").toInt())

/**
 * This builds a new map with the entry added or replaced and assigns it to value, leaving the old
 * map untouched.
 */
internal fun MutableState<Map<Long, String>>.quantityChange(line: JsonObject): (String) -> Unit = { value = value + (line.sId("id") to it) }

internal val quantityLabel: @Composable () -> Unit = { Text("İade miktarı") }

@Composable
internal fun emptyLinesContent() = Text("Bu belgede iade edilebilir satır yok.")

internal object ComposableSingletonsSalesVisitWorkspaceKt {
    val noVisitDocumentsNote: @Composable androidx.compose.foundation.lazy.LazyItemScope.() -> Unit = { Text("Bu ziyarette belge bulunmuyor.") }
    val visitDocumentsTitle: @Composable androidx.compose.foundation.lazy.LazyItemScope.() -> Unit = { Text("Ziyaret dokümanları") }
}

internal val excelMimeTypes = arrayOf("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/vnd.ms-excel")
