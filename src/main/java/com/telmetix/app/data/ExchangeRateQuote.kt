/*
 * Carries one currency's rate on a given date, with its source and an optional provider.
 */
package com.telmetix.app.data

data class ExchangeRateQuote(
    val currencyCode: String,
    val rate: Double,
    val rateDate: String,
    val source: String,
    val providerName: String?
)
