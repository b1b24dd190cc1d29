/*
 * Hides the refresh dialog and resets the download code to an empty string, not null.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class FieldDayPanelCloseRefreshDialog(
    private val refreshDialog: MutableState<Boolean>,
    private val downloadCode: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        refreshDialog.value = false
        downloadCode.value = ""
    }
}
