package com.telmetix.app.data

/**
 * Generated equality compares fields in order, element by element.
 */
data class CommercialSection(
    val title: String,
    val fields: List<CommercialField>,
)
