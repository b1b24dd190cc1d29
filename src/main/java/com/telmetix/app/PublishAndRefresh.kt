/*
 * Publishes a quotation, using its token and action, then stores a fresh native copy in the shared
 * data state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sText

suspend fun publishAndRefresh(record: Long, quote: JsonObject, identity: MobileSessionScope, origin: String, data: MutableState<JsonObject?>) {
    ApiProvider.api.publishQuotation(record, sText(quote, "token"), quoteAction(quote))
    // The copy is stored only while isCurrent holds for this identity and origin.
    if (isCurrent(identity, origin)) data.value = ApiProvider.api.nativeQuotation(record)
}
