/*
 * Turns typed text into the download code, keeping digits only.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class FieldDayPanelDownloadCodeFilter(private val downloadCode: MutableState<String?>) :
    (String) -> Unit {
    override fun invoke(it: String) {
        // For example, "12-34 5678 9" becomes "12345678".
        downloadCode.value = it.filter(Char::isDigit).take(8)
    }
}
