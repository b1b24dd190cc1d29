/*
 * Abandons a rejected finance operation once the user confirms it. The operation id comes from the
 * row's body object and is sent to SalesFieldStore with the current session scope. On success the
 * dialog closes and the caller is notified; any exception becomes the error message instead.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.SalesFieldStore
import com.telmetix.app.data.sObject
import com.telmetix.app.data.sText

internal class SalesRejectedAbandon(
    private val row: JsonObject,
    private val changed: () -> Unit,
    private val confirm: MutableState<Boolean>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        try {
            // If no scope is set, checkNotNull throws, and the catch reports that as the error.
            val scope: MobileSessionScope = checkNotNull(ApiProvider.currentScope)
            SalesFieldStore.abandonRejectedFinance(
                ApiProvider.baseURL,
                scope,
                row.sObject("body").sText("operationId"),
            )
            // This runs only after the store call returns, so the confirmation stays open when the
            // call fails.
            confirm.value = false
            changed()
        } catch (cause: Exception) {
            error.value = cause.message
        }
    }
}
