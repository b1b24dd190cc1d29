/*
 * Fetches payment control data. Preview mode loads a printable document for the from/to values.
 * Otherwise it loads the report for the current query and copies that report's dates back into the
 * from/to fields.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sText

private suspend fun paymentControlLoad(previewOnly: Boolean, fromState: MutableState<String>, toState: MutableState<String>, origin: String, identity: MobileSessionScope, documentState: MutableState<JsonObject?>, queryState: MutableState<Map<String, String>>, resultState: MutableState<JsonObject?>) {
        val loaded = if (previewOnly) ApiProvider.api.paymentControlPrint(fromState.value, toState.value) else ApiProvider.api.paymentControl(queryState.value)
        // Results are written only when isCurrent(origin, identity) holds; otherwise the response
        // is dropped.
        if (isCurrent(origin, identity)) {
            if (previewOnly) documentState.value = loaded else {
                resultState.value = loaded
                // A response without a report object throws here.
                val report = loaded.getAsJsonObject("report")!!
                fromState.value = report.sText("from")
                toState.value = report.sText("to")
            }
        }
    
}
