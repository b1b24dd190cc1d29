/*
 * One page of raw JSON records; paging defaults to page 1 of 1, with no total known.
 */
package com.telmetix.app.data

import com.google.gson.JsonObject

data class MarketOrderPage(
    val data: List<JsonObject>,
    val page: Int = 1,
    val pageCount: Int = 1,
    val totalCount: Int? = null,
)
