/*
 * Turns a share-link URI into a route, or null on any mismatch. The customer-account path needs
 * exactly three query parameters: a positive customer id and two canonical ISO dates, stored in
 * ascending order. Any other path must have no query and name one of three document families
 * followed by a positive id.
 */
package com.telmetix.app

import android.net.Uri
import java.time.LocalDate

internal data class DocumentShareRoute(
    val family: String,
    val id: Long,
    val from: LocalDate? = null,
    val to: LocalDate? = null,
) {
    companion object {
        private val document = Regex("^/(satis-faturalari|alis-faturalari|tahsilatlar)/([1-9][0-9]*)/whatsapp-link$")

        fun match(uri: Uri): DocumentShareRoute? {
            val path = uri.encodedPath ?: ""
            return if (path == "/musteri-cari/whatsapp-link") {
                // Set equality rejects both missing and extra parameter names.
                if (uri.queryParameterNames != setOf("customerId", "dateFrom", "dateTo")) return null
                val id = uri.getQueryParameters("customerId").singleOrNull()?.toLongOrNull()?.takeIf { it > 0L } ?: return null
                // Each date must be given once, in canonical ISO form; the pair is ordered afterwards.
                val (from, to) = listOf("dateFrom", "dateTo").map { name ->
                    val value = uri.getQueryParameters(name).singleOrNull() ?: return null
                    runCatching { LocalDate.parse(value) }.getOrNull()
                        ?.takeIf { it.year in 1..9999 && it.toString() == value }
                        ?: return null
                }.sorted()
                DocumentShareRoute("musteri-cari", id, from, to)
            } else {
                if (uri.encodedQuery != null) return null
                val match = document.matchEntire(path) ?: return null
                DocumentShareRoute(
                    match.groupValues[1],
                    match.groupValues[2].toLongOrNull() ?: return null,
                )
            }
        }
    }
}
