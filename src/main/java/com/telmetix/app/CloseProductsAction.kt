/*
 * A no-argument callback that clears the shared adding-products flag by setting it to false.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CloseProductsAction(private val addingProductsState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setAddingProducts(addingProductsState, false)
    }
}
