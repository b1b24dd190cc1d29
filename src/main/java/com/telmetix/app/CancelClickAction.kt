/*
 * Click handler that sets linkedReview and linkedError to null before setting confirmCancel, so
 * anything reading that flag sees the cleared values.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class CancelClickAction(
    private val linkedReview: MutableState<JsonObject?>,
    private val linkedError: MutableState<String?>,
    private val confirmCancel: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        linkedReview.value = null
        linkedError.value = null
        confirmCancel.value = true
    }
}
