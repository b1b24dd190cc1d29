/*
 * Returns a callback that only sets showClosing to true.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal fun cashierShowClosing(showClosing: MutableState<Boolean>): () -> Unit {
    return { showClosing.value = true }
}
