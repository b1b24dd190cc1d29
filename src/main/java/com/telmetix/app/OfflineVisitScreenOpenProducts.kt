/*
 * Builds a handler that sets addingProducts true, disabling the advance button.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

fun offlineVisitScreenOpenProducts(addingProducts: MutableState<Boolean>): () -> Unit = {
    addingProducts.value = true
}
