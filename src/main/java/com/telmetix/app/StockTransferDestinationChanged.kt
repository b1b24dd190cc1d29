/*
 * Builds a callback that writes each picked destination id into the given state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal fun stockTransferDestinationChanged(destination: MutableState<Long>): (Long) -> Unit = { destination.value = it }
