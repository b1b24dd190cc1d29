/*
 * Returns a change callback that stores at most 150 input characters.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal fun serialNumberChangeHandler(serialNumber: MutableState<String>): (String) -> Unit =
    { value -> serialNumber.value = value.take(150) }
