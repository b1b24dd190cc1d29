/*
 * Builds a lazy-list item key of the form transfer-<id> from a row.
 */
package com.telmetix.app

import com.google.gson.JsonObject

internal object TransferKeySelector : (JsonObject) -> String {
    override fun invoke(row: JsonObject): String = "transfer-${row.long("id")}"
}
