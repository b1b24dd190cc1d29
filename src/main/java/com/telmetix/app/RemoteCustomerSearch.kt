/*
 * Queries the API's collection options with the given text and returns its customers array.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider

private suspend fun remoteCustomerSearch(query: String): List<JsonObject> =
    ApiProvider.api.collectionOptions(true, query).array("customers")
