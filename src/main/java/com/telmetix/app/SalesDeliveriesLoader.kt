/*
 * Wraps the sales deliveries search call and returns only its data list for a query.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider

internal class SalesDeliveriesLoader : suspend (String) -> List<JsonObject> {
    override suspend fun invoke(query: String): List<JsonObject> = ApiProvider.api.salesDeliveries(query).data
}
