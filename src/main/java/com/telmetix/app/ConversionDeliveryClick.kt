/*
 * Marks the document for conversion into a delivery by writing to shared state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

fun ConversionDeliveryClick(conversion: MutableState<DocumentKind?>) {
    conversion.value = DocumentKind.Delivery
}
