/*
 * Passes the saved product id to the saved callback, and does nothing while savedProduct is null.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class NotifySavedAction(
    private val saved: (Long) -> Unit,
    private val savedProduct: MutableState<Long?>,
) : (() -> Unit) {
    override fun invoke() {
        savedProduct.value?.let(saved)
    }

}
