/*
 * Builds a callback that stores each chosen transfer type number into the given state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal fun stockTransferTypeChanged(transferType: MutableState<Int>): (Int) -> Unit = { transferType.value = it }
