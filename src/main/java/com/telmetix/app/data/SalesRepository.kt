package com.telmetix.app.data

import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking

/**
 * The sales field's calls that run on a worker thread of their own: taking a record the server
 * rejected off the action list (the device's history keeps the original).
 */
object SalesRepository {
    fun resolveRejectedAction(saleId: Long, collectionId: Long, collectionNumber: String, customerId: Long, error: String): Result<JsonObject> = runCatching {
        runBlocking {
            ApiProvider.api.salesFieldVisit("resolve-rejected", JsonObject().apply {
                addProperty("saleId", saleId)
                addProperty("collectionId", collectionId)
                addProperty("collectionNumber", collectionNumber)
                addProperty("customerId", customerId)
                addProperty("error", error)
            })
        }
    }
}
