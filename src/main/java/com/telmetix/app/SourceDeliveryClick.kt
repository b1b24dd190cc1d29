/*
 * Raises sourceDeliveryOpen; repeated clicks simply leave it true.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

fun SourceDeliveryClick(sourceDeliveryOpen: MutableState<Boolean>) {
    sourceDeliveryOpen.value = true
}
