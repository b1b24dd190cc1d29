/*
 * Returns a change callback that stores at most 1000 address characters.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal fun serviceAddressChangeHandler(serviceAddress: MutableState<String>): (String) -> Unit =
    { value -> serviceAddress.value = value.take(1000) }
