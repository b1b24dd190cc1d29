/*
 * Callback that stores the cancel-together flag in shared Compose state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class CancelTogetherSetter(private val cancelTogetherDelegate: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        cancelTogetherDelegate.value = value
    }
}
