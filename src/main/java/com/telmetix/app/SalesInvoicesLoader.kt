/*
 * Searches sales invoices with a query string and returns only the response's data list.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider

internal class SalesInvoicesLoader : suspend (String) -> List<JsonObject> {
    override suspend fun invoke(query: String) = ApiProvider.api.salesInvoices(query).data
}
