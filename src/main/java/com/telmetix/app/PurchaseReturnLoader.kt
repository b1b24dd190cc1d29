package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider

// Purchase returns are fetched through the purchase invoice endpoint.
internal class PurchaseReturnLoader : suspend (Long) -> JsonObject {
    /**
     * Takes the same id type as the invoice loader.
     */
    override suspend operator fun invoke(id: Long): JsonObject {
        return ApiProvider.api.purchaseInvoice(id)
    }
}
