/*
 * Loads the purchase returns that match a query string through the API provider and returns the
 * response's data list.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider

internal class PurchaseReturnsLoader : suspend (String) -> List<JsonObject> {
    override suspend operator fun invoke(query: String): List<JsonObject> {
        return ApiProvider.api.purchaseReturns(query).data
    }
}
