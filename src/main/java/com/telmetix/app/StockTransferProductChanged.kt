/*
 * Builds a callback that stores each picked product id into the given state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal fun stockTransferProductChanged(product: MutableState<Long>): (Long) -> Unit = { product.value = it }
