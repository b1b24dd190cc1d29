/*
 * A suspend function object that fetches one purchase invoice by id through the shared API
 * provider and returns the raw JSON.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider

internal class PurchaseInvoiceLoader : suspend (Long) -> JsonObject {
    override suspend operator fun invoke(id: Long): JsonObject {
        return ApiProvider.api.purchaseInvoice(id)
    }
}
