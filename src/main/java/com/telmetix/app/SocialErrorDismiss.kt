/*
 * Click handler that clears the error and bumps the reload counter by one, e.g. 2 to 3.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class SocialErrorDismiss(
    private val error: MutableState<String?>,
    private val reload: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        error.value = null
        reload.intValue = reload.intValue + 1
    }
}
