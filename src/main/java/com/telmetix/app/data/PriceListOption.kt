/*
 * Pairs a price list's numeric id with its name.
 */
package com.telmetix.app.data

data class PriceListOption(
    val id: Long,
    val name: String,
)
