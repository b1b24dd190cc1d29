/*
 * Copies the switch's new checked value into the shared showPhotos state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class ShowPhotosToggle(private val showPhotos: MutableState<Boolean>) : ((Boolean) -> Unit) {
    override fun invoke(p1: Boolean) {
        showPhotos.value = p1
    }
}
