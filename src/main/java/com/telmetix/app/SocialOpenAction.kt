/*
 * Callable object that sets the shared socialOpen flag to true each time it is invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SocialOpenAction(private val socialOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        socialOpen.value = true
    }
}
