package com.telmetix.app

import androidx.compose.runtime.MutableState

// Removes non-numeric input and caps the code at eight characters.
private class DeletionCodeInput(private val codeState: MutableState<String>) : (String) -> Unit {
    /**
     * Filtering runs before take, so "12a345678901" keeps eight digits: "12345678".
     */
    override fun invoke(input: String) = setCode(codeState, input.filter { character -> character in '0'..'9' }.take(8))
}
