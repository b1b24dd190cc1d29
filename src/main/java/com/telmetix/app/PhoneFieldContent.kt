package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.telmetix.design.KobiContactPhoneField

@Suppress("MagicNumber")
internal class PhoneFieldContent(
    private val phone: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val validationAttempts: MutableIntState,
) {

    @Composable
    operator fun invoke() {
        // validateOnBlur stays true only until the first save attempt, because the counter rises on
        // every click, valid or not.
        KobiContactPhoneField(
            label = requiredLabel("M\u00fc\u015fteri telefon numaras\u0131"),
            number = phone.value,
            onNumberChange = { value -> phone.value = value },
            enabled = !busy.value,
            validateOnBlur = validationAttempts.intValue == 0,
        )
    }
}
