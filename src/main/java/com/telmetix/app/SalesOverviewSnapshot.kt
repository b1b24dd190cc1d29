/*
 * Groups file-private overview data: optional data, day and active objects, a command list and a
 * transfer-confirmed flag.
 */
package com.telmetix.app

import com.google.gson.JsonObject

private data class SalesOverviewSnapshot(
    val data: JsonObject?,
    val commands: List<JsonObject>,
    val day: JsonObject?,
    val transferConfirmed: Boolean,
    val active: JsonObject?,
)
