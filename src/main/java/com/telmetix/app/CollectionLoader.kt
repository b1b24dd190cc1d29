/*
 * Adapts the collection API call into a suspend function from an id to JSON.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider

class CollectionLoader : suspend (Long) -> JsonObject { override suspend fun invoke(id: Long): JsonObject = ApiProvider.api.collection(id) }
