/*
 * Fetches the sales orders that match filter and returns the response's data list.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider

internal suspend fun salesOrdersFor(
    filter: String,
): List<JsonObject> {

    return ApiProvider.api.salesOrders(filter).data

}
