/*
 * Builds a callback that writes each message it receives into the error state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private fun financeSmsInputError(error: MutableState<String>): (String) -> Unit {
    return { financeSmsScreenSetError(error, it) }
}
