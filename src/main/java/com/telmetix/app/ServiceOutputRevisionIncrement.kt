/*
 * Increments the shared revision counter by one on every call, notifying Compose readers.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class ServiceOutputRevisionIncrement(private val revision: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        revision.value++
    }
}
