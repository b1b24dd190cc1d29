/*
 * Fetches one sales invoice by id as a raw JSON object through the shared API client.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider

internal class SalesInvoiceLoader : suspend (Long) -> JsonObject {
    override suspend fun invoke(id: Long): JsonObject = ApiProvider.api.salesInvoice(id)
}
