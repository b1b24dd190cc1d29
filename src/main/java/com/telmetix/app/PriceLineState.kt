/*
 * Holds one product's price row, with every amount kept as a string defaulting to "0", and a fresh
 * random UUID key per instance.
 */
package com.telmetix.app

import java.util.UUID

/**
 * Unless given, discounts starts with six "0" entries.
 */
internal data class PriceLineState(
    val key: String = UUID.randomUUID().toString(),
    val productId: Long,
    val code: String,
    val name: String,
    val currencyCode: String = "TRY",
    val base: String = "0",
    val purchase: String = "0",
    val wholesale: String = "0",
    val retail: String = "0",
    val discounts: List<String> = List(6) { "0" },
    val first: String = "0",
    val second: String = "0",
)
