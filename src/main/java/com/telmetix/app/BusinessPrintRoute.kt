/*
 * Describes a document to print by its path, title and filters.
 */
package com.telmetix.app

/** Basılacak belge isteği. */
internal data class BusinessPrintRoute(
    val path: String,
    val title: String,
    val filters: Map<String, String>,
) {
    val pdfOnly: Boolean get() = path.endsWith("/pdf") || path.endsWith("/whatsapp-pdf")
}
