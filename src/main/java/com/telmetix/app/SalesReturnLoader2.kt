/*
 * Fetches one sales return by id as raw JSON, using the same API call as SalesReturnLoader.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider

internal class SalesReturnLoader2 : suspend (Long) -> JsonObject {
    override suspend fun invoke(id: Long): JsonObject = ApiProvider.api.salesReturn(id)
}
