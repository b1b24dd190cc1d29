/*
 * Builds a callback that writes each chosen source condition value into the given state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal fun stockTransferSourceConditionChanged(sourceCondition: MutableState<Int>): (Int) -> Unit = { sourceCondition.value = it }
