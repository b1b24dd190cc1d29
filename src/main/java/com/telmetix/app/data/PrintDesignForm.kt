/*
 * Bundles a print design's fields, available options, selected and ordered string lists, and a
 * token.
 */
package com.telmetix.app.data

data class PrintDesignForm(
    val fields: List<CommercialField>,
    val available: List<PrintDesignFieldOption>,
    val selected: List<String>,
    val order: List<String>,
    val token: String,
)
