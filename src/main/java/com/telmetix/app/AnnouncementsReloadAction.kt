/*
 * Action that adds one to the shared reload counter, so each call leaves a new value.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class AnnouncementsReloadAction(
    private val reload: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        reload.value = reload.value + 1
    }
}
