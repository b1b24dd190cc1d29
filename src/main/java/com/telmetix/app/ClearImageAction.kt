/*
 * Clears the held image by setting the shared image state to null.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class ClearImageAction(
    private val image: MutableState<ByteArray?>,
) : () -> Unit {
    override fun invoke() {
        image.value = null
    }
}
