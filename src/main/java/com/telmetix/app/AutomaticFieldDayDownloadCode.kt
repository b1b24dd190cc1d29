package com.telmetix.app

import androidx.compose.runtime.MutableState

class AutomaticFieldDayDownloadCode(
    private val downloadCode: MutableState<String>
) : (String) -> Unit {
    override fun invoke(input: String) {
        // Keep only digits, at most eight of them.
        val digits = input.filter { it.isDigit() }
        // For "12-34 5678 9" this stores "12345678", and the ninth digit is dropped.
        setDownloadCode(downloadCode, digits.take(8))
    }
}
