/*
 * Creates a nullable Long state for the document warehouse id, starting as null.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object DocumentFormScreenDocumentWarehouseId : () -> MutableState<Long?> {
    override fun invoke(): MutableState<Long?> = mutableStateOf(null)
}
