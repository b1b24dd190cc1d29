/*
 * Wraps a page of raw Gson objects with optional paging counts.
 */
package com.telmetix.app.data

import com.google.gson.JsonObject

data class JsonListEnvelope(
    val data: List<JsonObject>,
    val page: Int? = null,
    val pageCount: Int? = null,
    val totalCount: Int? = null
)
