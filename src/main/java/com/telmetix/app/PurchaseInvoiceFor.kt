/*
 * Fetches one purchase invoice by id from the API as raw JSON.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider

internal suspend fun purchaseInvoiceFor(
    invoiceId: Long,
): JsonObject {

    return ApiProvider.api.purchaseInvoice(invoiceId)

}
