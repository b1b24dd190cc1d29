/*
 * Clears the shared list of selected photo URIs by assigning an empty list.
 */
package com.telmetix.app

import android.net.Uri
import androidx.compose.runtime.MutableState

private class ClearPhotosAction(private val photos: MutableState<List<Uri>>) : (() -> Unit) {
    override fun invoke() {
        photos.value = emptyList()
    }
}
