/*
 * Holds a token, a row version, an optional code and a list of commercial fields.
 */
package com.telmetix.app.data

data class TicketCorrectionForm(
    val token: String,
    val rowVersion: String,
    val code: String?,
    val fields: List<CommercialField>,
)
