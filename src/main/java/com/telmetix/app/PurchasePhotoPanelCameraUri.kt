/*
 * Creates a new Compose state for a nullable string, starting as null, on every call.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private class PurchasePhotoPanelCameraUri : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> =
        mutableStateOf<String?>(null)
}
