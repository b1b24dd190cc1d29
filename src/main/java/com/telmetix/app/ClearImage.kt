/*
 * Clears the selected image by setting its shared state to null.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ClearImage(
    private val image: MutableState<ByteArray?>,
) : Function0<Unit> {
    override fun invoke() { image.value = null }
}
