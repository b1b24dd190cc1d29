/*
 * Suspends while ApiProvider.api searches products by query, then returns the response's data
 * list.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider

internal suspend fun searchStockTransferProducts(query: String): List<JsonObject> = ApiProvider.api.stockTransferProductSearch(query).data
