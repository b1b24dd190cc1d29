/*
 * Fetches purchase return sources from the API, returning the response's data list.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider

private suspend fun loadPurchaseReturnSources(): List<JsonObject> =
    ApiProvider.api.purchaseReturnSources().data
