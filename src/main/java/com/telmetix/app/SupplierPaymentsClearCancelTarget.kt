/*
 * Callback that closes the pending cancel dialog by setting the shared cancel-target state to
 * null.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class SupplierPaymentsClearCancelTarget(
    private val cancelTarget: MutableState<JsonObject?>,
) : Function0<Unit> {
    override fun invoke() {
        cancelTarget.value = null
    }
}
