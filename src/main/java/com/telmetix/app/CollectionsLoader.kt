/*
 * Wraps the collections search call and returns only its data list for a query string.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider

internal class CollectionsLoader : suspend (String) -> List<JsonObject> { override suspend fun invoke(query: String): List<JsonObject> = ApiProvider.api.collections(query).data }
